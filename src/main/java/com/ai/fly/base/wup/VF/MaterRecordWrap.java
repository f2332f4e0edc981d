/*
 * Holds one element of MaterialRecordListRsp's vRec list: the template id, name, picture and make
 * time at tags 0 to 3.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: One record of a template the user made a video with. Fields by tag from 0. */
public final class MaterRecordWrap extends TarsStructBase {
    public String sMatId = "";
    public String sMatName = "";
    public String sMatPic = "";
    public long lMakeTime = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (sMatId != null) out.write(sMatId, 0);
        if (sMatName != null) out.write(sMatName, 1);
        if (sMatPic != null) out.write(sMatPic, 2);
        // lMakeTime is always written, so 0 goes out as a value, whereas null strings are left
        // out.
        out.write(lMakeTime, 3);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        sMatId = in.readString(0, false);
        sMatName = in.readString(1, false);
        sMatPic = in.readString(2, false);
        // Passing the current value as the default keeps that value when tag 3 is absent.
        lMakeTime = in.read(lMakeTime, 3, false);
    }
}
