package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: A page of a user's or the popular moments (iType 1 mine, 2 popular, 3 customized), from the cursor lNextId. Fields by tag from 0. */
public final class MomentListReq extends TarsStructBase {
    public UserId tId = null;
    public long lUid = 0;
    public int iType = 0;
    public long lNextId = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tId != null) out.write(tId, 0);
        out.write(lUid, 1);
        out.write(iType, 2);
        out.write(lNextId, 3);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        tId = (UserId) in.read(new UserId(), 0, false);
        lUid = in.read(lUid, 1, false);
        iType = in.read(iType, 2, false);
        lNextId = in.read(lNextId, 3, false);
    }
}
