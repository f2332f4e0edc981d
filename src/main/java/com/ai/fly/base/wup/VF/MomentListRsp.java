package com.ai.fly.base.wup.VF;

import java.util.ArrayList;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: A page of moments and the cursor of the next page (negative at the end). Fields by tag from 0. */
public final class MomentListRsp extends TarsStructBase {
    public ArrayList<MomentWrap> vMomWrap = new ArrayList<>();
    public long lNextId = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (vMomWrap != null) out.write(vMomWrap, 0);
        out.write(lNextId, 1);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        ArrayList<MomentWrap> vMomWrapProto = new ArrayList<>();
        vMomWrapProto.add(new MomentWrap());
        vMomWrap = (ArrayList<MomentWrap>) in.read(vMomWrapProto, 0, false);
        if (vMomWrap == null) vMomWrap = new ArrayList<>();
        lNextId = in.read(lNextId, 1, false);
    }
}
