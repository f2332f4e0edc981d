/*
 * Identifies the caller on VF requests by uid, guid, version, country and language as tags 0 to 4.
 * VF requests nest it as tId under tag 0, and ZCOMM has its own UserId with different tags.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: The caller of a VF servant call. Fields by tag from 0. */
public final class UserId extends TarsStructBase {
    public long lUid = 0;
    public String sGuid = "";
    public String sVersion = "";
    public String sCountry = "";
    public String sLang = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        // lUid is always sent, and the four strings only when non-null.
        out.write(lUid, 0);
        if (sGuid != null) out.write(sGuid, 1);
        if (sVersion != null) out.write(sVersion, 2);
        if (sCountry != null) out.write(sCountry, 3);
        if (sLang != null) out.write(sLang, 4);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        lUid = in.read(lUid, 0, false);
        sGuid = in.readString(1, false);
        sVersion = in.readString(2, false);
        sCountry = in.readString(3, false);
        sLang = in.readString(4, false);
    }
}
