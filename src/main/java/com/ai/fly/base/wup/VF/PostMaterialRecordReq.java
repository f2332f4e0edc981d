/*
 * Sends the caller's UserId with a list of MaterRecordWrap records as tags 0 and 1, and readFrom
 * restores both without ever leaving vRec null.
 */
package com.ai.fly.base.wup.VF;

import java.util.ArrayList;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: Keeps records of templates the user made videos with. Fields by tag from 0. */
public final class PostMaterialRecordReq extends TarsStructBase {
    public UserId tId = null;
    public ArrayList<MaterRecordWrap> vRec = new ArrayList<>();

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tId != null) out.write(tId, 0);
        if (vRec != null) out.write(vRec, 1);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        tId = (UserId) in.read(new UserId(), 0, false);
        ArrayList<MaterRecordWrap> vRecProto = new ArrayList<>();
        // The fresh MaterRecordWrap only shows the reader the element type used to decode tag 1.
        vRecProto.add(new MaterRecordWrap());
        vRec = (ArrayList<MaterRecordWrap>) in.read(vRecProto, 1, false);
        // When tag 1 is absent the read can give null, so an empty list replaces it.
        if (vRec == null) vRec = new ArrayList<>();
    }
}
