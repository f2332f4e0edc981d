package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: A platform ad slot in the moment feed. Fields by tag from 0. */
public final class PlatAdInfo extends TarsStructBase {
    public int iType = 0;
    public String sPlacementId = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        out.write(iType, 0);
        if (sPlacementId != null) out.write(sPlacementId, 1);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        iType = in.read(iType, 0, false);
        sPlacementId = in.readString(1, false);
    }
}
