package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: the answer of a sign-out. Fields by tag from 0. */
public final class LogoutRsp extends TarsStructBase {
    public String sMsg = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        if (sMsg != null) out.write(sMsg, 0);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        sMsg = in.readString(0, false);
    }
}
