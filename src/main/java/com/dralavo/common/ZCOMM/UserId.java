/*
 * Names the caller of a storage request and is nested under tag 0 of STSReq and StorageTokenReq;
 * its fields map to tags 0 to 4.
 */
package com.dralavo.common.ZCOMM;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: The caller of a storage call. Fields by tag from 0. */
public final class UserId extends TarsStructBase {
    public int iAppId = 0;
    public long lUid = 0;
    public String sVersion = "";
    public String sGuid = "";
    public String sCountry = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        // The two numbers cannot be null, so they are always written, even when zero.
        out.write(iAppId, 0);
        out.write(lUid, 1);
        if (sVersion != null) out.write(sVersion, 2);
        if (sGuid != null) out.write(sGuid, 3);
        if (sCountry != null) out.write(sCountry, 4);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // The current value is passed as the default, so an absent tag leaves the field unchanged.
        iAppId = in.read(iAppId, 0, false);
        lUid = in.read(lUid, 1, false);
        sVersion = in.readString(2, false);
        sGuid = in.readString(3, false);
        sCountry = in.readString(4, false);
    }
}
