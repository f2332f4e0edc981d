/*
 * Carries the package name, purchase token and product id of a Play purchase as optional strings
 * at tags 0 to 2.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: A Google Play purchase to verify. Fields by tag from 0. */
public final class GooglePurchase extends TarsStructBase {
    public String sPackageName = "";
    public String sPurchaseToken = "";
    public String sProductId = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        // A null string is left out of the stream rather than written.
        if (sPackageName != null) out.write(sPackageName, 0);
        if (sPurchaseToken != null) out.write(sPurchaseToken, 1);
        if (sProductId != null) out.write(sProductId, 2);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // Each tag is read as not required, so a stream that lacks one of them does not fail the
        // whole struct.
        sPackageName = in.readString(0, false);
        sPurchaseToken = in.readString(1, false);
        sProductId = in.readString(2, false);
    }
}
