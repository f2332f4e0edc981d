/*
 * Carries an upload's credentials, endpoint, bucket and object name in the Tars wire format:
 * writeTo puts each field under a tag from 0 to 6 and readFrom reads it back from the same tag, so
 * the two methods must use the same tag for each field.
 */
package com.dralavo.common.ZCOMM;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: Upload credentials and the object to write. Fields by tag from 0. */
public final class STSRsp extends TarsStructBase {
    public String sAccessKeyId = "";
    public String sAccessKeySecret = "";
    public String sSecurityToken = "";
    public String sEndpoint = "";
    public String sFilename = "";
    public String sDomain = "";
    public String sBucketName = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        // A null field is left out of the output rather than written.
        if (sAccessKeyId != null) out.write(sAccessKeyId, 0);
        if (sAccessKeySecret != null) out.write(sAccessKeySecret, 1);
        if (sSecurityToken != null) out.write(sSecurityToken, 2);
        if (sEndpoint != null) out.write(sEndpoint, 3);
        if (sFilename != null) out.write(sFilename, 4);
        if (sDomain != null) out.write(sDomain, 5);
        if (sBucketName != null) out.write(sBucketName, 6);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // Every tag is read as optional (false), so a reply that lacks one does not fail the read.
        sAccessKeyId = in.readString(0, false);
        sAccessKeySecret = in.readString(1, false);
        sSecurityToken = in.readString(2, false);
        sEndpoint = in.readString(3, false);
        sFilename = in.readString(4, false);
        sDomain = in.readString(5, false);
        sBucketName = in.readString(6, false);
    }
}
