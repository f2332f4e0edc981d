package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: A page of the moments made with one custom template (lId), from the cursor lNextId. Fields by tag from 0. */
public final class CompositeMomReq extends TarsStructBase {
    public UserId tId = null;
    public long lId = 0;
    public long lNextId = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tId != null) out.write(tId, 0);
        out.write(lId, 1);
        out.write(lNextId, 2);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        tId = (UserId) in.read(new UserId(), 0, false);
        lId = in.read(lId, 1, false);
        lNextId = in.read(lNextId, 2, false);
    }
}
