package com.ai.fly.base.wup.VF;

import java.util.ArrayList;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: A page of template records and the cursor of the next page (negative at the end). Fields by tag from 0. */
public final class MaterialRecordListRsp extends TarsStructBase {
    public ArrayList<MaterRecordWrap> vRec = new ArrayList<>();
    public long lNextId = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (vRec != null) out.write(vRec, 0);
        out.write(lNextId, 1);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        ArrayList<MaterRecordWrap> vRecProto = new ArrayList<>();
        vRecProto.add(new MaterRecordWrap());
        vRec = (ArrayList<MaterRecordWrap>) in.read(vRecProto, 0, false);
        if (vRec == null) vRec = new ArrayList<>();
        lNextId = in.read(lNextId, 1, false);
    }
}
