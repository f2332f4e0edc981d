/*
 * Reports a share of a moment's video to sChannel, with the caller, moment id and material
 * strings, as tags 0 to 4.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: A video shared to a channel. Fields by tag from 0. */
public final class ShareVideoReq extends TarsStructBase {
    public UserId tId = null;
    public long lMomId = 0;
    public String sMaterialId = "";
    public String sMaterialType = "";
    public String sChannel = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        // Only non-null object fields are written, while the primitive lMomId always is.
        if (tId != null) out.write(tId, 0);
        out.write(lMomId, 1);
        if (sMaterialId != null) out.write(sMaterialId, 2);
        if (sMaterialType != null) out.write(sMaterialType, 3);
        if (sChannel != null) out.write(sChannel, 4);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // Reading follows writeTo's tag order because the input stream only moves forward to the
        // next tag.
        tId = (UserId) in.read(new UserId(), 0, false);
        lMomId = in.read(lMomId, 1, false);
        sMaterialId = in.readString(2, false);
        sMaterialType = in.readString(3, false);
        sChannel = in.readString(4, false);
    }
}
