/*
 * Carries a moment to post: the caller, an iType code, video and cover URLs, width and height, and
 * the material id and type strings, as tags 0 to 7.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: Posts a video as a moment. Fields by tag from 0. */
public final class PostMomentReq extends TarsStructBase {
    public UserId tId = null;
    public int iType = 0;
    public String sVideoUrl = "";
    public String sCoverUrl = "";
    public int iWidth = 0;
    public int iHeight = 0;
    public String sMaterialId = "";
    public String sMaterialType = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        // tId starts null, so a request built without a caller omits tag 0 rather than failing.
        if (tId != null) out.write(tId, 0);
        out.write(iType, 1);
        if (sVideoUrl != null) out.write(sVideoUrl, 2);
        if (sCoverUrl != null) out.write(sCoverUrl, 3);
        out.write(iWidth, 4);
        out.write(iHeight, 5);
        if (sMaterialId != null) out.write(sMaterialId, 6);
        if (sMaterialType != null) out.write(sMaterialType, 7);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // Reads go in the same ascending tag order as writeTo, since the stream is scanned forward
        // to each tag.
        tId = (UserId) in.read(new UserId(), 0, false);
        iType = in.read(iType, 1, false);
        // readString gets no default, so an absent tag does not bring back the empty-string
        // initializer.
        sVideoUrl = in.readString(2, false);
        sCoverUrl = in.readString(3, false);
        iWidth = in.read(iWidth, 4, false);
        iHeight = in.read(iHeight, 5, false);
        sMaterialId = in.readString(6, false);
        sMaterialType = in.readString(7, false);
    }
}
