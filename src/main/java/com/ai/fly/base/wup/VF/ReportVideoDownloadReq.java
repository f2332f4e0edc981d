/*
 * Reports one video download by moment id and the material strings as tags 0 to 2, and carries no
 * UserId.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: A video downloaded. Fields by tag from 0. */
public final class ReportVideoDownloadReq extends TarsStructBase {
    public long lMomId = 0;
    public String sMaterialId = "";
    public String sMaterialType = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        out.write(lMomId, 0);
        // Material strings are skipped when null, so the server sees the tag missing rather than
        // empty.
        if (sMaterialId != null) out.write(sMaterialId, 1);
        if (sMaterialType != null) out.write(sMaterialType, 2);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        lMomId = in.read(lMomId, 0, false);
        sMaterialId = in.readString(1, false);
        sMaterialType = in.readString(2, false);
    }
}
