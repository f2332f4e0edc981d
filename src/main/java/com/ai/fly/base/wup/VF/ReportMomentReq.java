package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: Counts a download or a share of a moment (iOp 1 download, 2 share). Fields by tag from 0. */
public final class ReportMomentReq extends TarsStructBase {
    public UserId tId = null;
    public long lMomId = 0;
    public int iOp = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tId != null) out.write(tId, 0);
        out.write(lMomId, 1);
        out.write(iOp, 2);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        tId = (UserId) in.read(new UserId(), 0, false);
        lMomId = in.read(lMomId, 1, false);
        iOp = in.read(iOp, 2, false);
    }
}
