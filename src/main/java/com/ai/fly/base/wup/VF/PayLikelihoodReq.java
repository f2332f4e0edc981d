package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: How likely the user is to pay. Fields by tag from 0. */
public final class PayLikelihoodReq extends TarsStructBase {
    public UserId tId = null;
    public int iProb = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tId != null) out.write(tId, 0);
        out.write(iProb, 1);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        tId = (UserId) in.read(new UserId(), 0, false);
        iProb = in.read(iProb, 1, false);
    }
}
