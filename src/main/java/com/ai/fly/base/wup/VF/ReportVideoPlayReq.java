/*
 * Reports one play of a moment's video with the moment id, iDuration and the material strings as
 * tags 0 to 3, and carries no UserId.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: A video played for iDuration. Fields by tag from 0. */
public final class ReportVideoPlayReq extends TarsStructBase {
    public long lMomId = 0;
    public int iDuration = 0;
    public String sMaterialId = "";
    public String sMaterialType = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        out.write(lMomId, 0);
        // iDuration is sent as given, and no unit or range is checked here.
        out.write(iDuration, 1);
        if (sMaterialId != null) out.write(sMaterialId, 2);
        if (sMaterialType != null) out.write(sMaterialType, 3);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // A missing tag keeps each primitive at its current value instead of resetting it.
        lMomId = in.read(lMomId, 0, false);
        iDuration = in.read(iDuration, 1, false);
        sMaterialId = in.readString(2, false);
        sMaterialType = in.readString(3, false);
    }
}
