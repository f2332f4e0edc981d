package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: A page of the caller's template records, from the cursor lNextId. Fields by tag from 0. */
public final class MaterialRecordListReq extends TarsStructBase {
    public UserId tId = null;
    public long lNextId = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tId != null) out.write(tId, 0);
        out.write(lNextId, 1);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        tId = (UserId) in.read(new UserId(), 0, false);
        lNextId = in.read(lNextId, 1, false);
    }
}
