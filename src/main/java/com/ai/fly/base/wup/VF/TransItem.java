package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: One transcoded copy of a video: its codec type (1 H.264, 2 H.265, 4 AV1) and URL. Fields by tag from 0. */
public final class TransItem extends TarsStructBase {
    public int iType = 0;
    public String sUrl = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        out.write(iType, 0);
        if (sUrl != null) out.write(sUrl, 1);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        iType = in.read(iType, 0, false);
        sUrl = in.readString(1, false);
    }
}
