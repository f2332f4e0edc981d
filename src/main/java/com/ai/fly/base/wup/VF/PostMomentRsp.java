package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: The posted moment's id, or the refusal message. Fields by tag from 0. */
public final class PostMomentRsp extends TarsStructBase {
    public long lMomId = 0;
    public String sMsg = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        out.write(lMomId, 0);
        if (sMsg != null) out.write(sMsg, 1);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        lMomId = in.read(lMomId, 0, false);
        sMsg = in.readString(1, false);
    }
}
