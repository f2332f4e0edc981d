package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: The answer to the launch report: the country the server places the user in. Fields by tag from 0. */
public final class LaunchRsp extends TarsStructBase {
    public String sCountry = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        if (sCountry != null) out.write(sCountry, 0);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        sCountry = in.readString(0, false);
    }
}
