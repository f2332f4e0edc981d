package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: The app's launch report: who launches and the SIM operator. Fields by tag from 0. */
public final class LaunchReq extends TarsStructBase {
    public UserId tId = null;
    public String sSimOperator = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tId != null) out.write(tId, 0);
        if (sSimOperator != null) out.write(sSimOperator, 1);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        tId = (UserId) in.read(new UserId(), 0, false);
        sSimOperator = in.readString(1, false);
    }
}
