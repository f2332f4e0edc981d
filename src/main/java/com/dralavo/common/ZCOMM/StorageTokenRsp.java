/*
 * Holds a storage upload token with the object's name, domain, bucket and cache-control value;
 * writeTo and readFrom map the five fields to tags 0 to 4, which must match in both methods.
 */
package com.dralavo.common.ZCOMM;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: A storage upload token and the object to write. Fields by tag from 0. */
public final class StorageTokenRsp extends TarsStructBase {
    public String sFilename = "";
    public String sAccessToken = "";
    public String sDomain = "";
    public String sBucketName = "";
    public String sCacheControl = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        // Only non-null fields are written.
        if (sFilename != null) out.write(sFilename, 0);
        if (sAccessToken != null) out.write(sAccessToken, 1);
        if (sDomain != null) out.write(sDomain, 2);
        if (sBucketName != null) out.write(sBucketName, 3);
        if (sCacheControl != null) out.write(sCacheControl, 4);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // No tag is required, so a reply that lacks some fields still reads without error.
        sFilename = in.readString(0, false);
        sAccessToken = in.readString(1, false);
        sDomain = in.readString(2, false);
        sBucketName = in.readString(3, false);
        sCacheControl = in.readString(4, false);
    }
}
