/*
 * Carries a user's music upload to the server as a Tars struct: the user id under tag 0, then
 * name, singer, file URL, duration and cover under tags 1 to 5. writeTo and readFrom must keep the
 * same tag for each field.
 */
package com.bi.musicstore.music.ZCOMM;

import com.ai.fly.base.wup.ZCOMM.UserId;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: Posts a music uploaded by the user: its name, singer, uploaded file URL, duration (s) and cover. Fields by tag from 0. */
public final class PostMusicReq extends TarsStructBase {
    public UserId tId = null;
    public String sName = "";
    public String sSinger = "";
    public String sMusicUrl = "";
    public int iDuration = 0;
    public String sPicUrl = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        // A null id or string is skipped; the duration is always written, 0 when unset.
        if (tId != null) out.write(tId, 0);
        if (sName != null) out.write(sName, 1);
        if (sSinger != null) out.write(sSinger, 2);
        if (sMusicUrl != null) out.write(sMusicUrl, 3);
        out.write(iDuration, 4);
        if (sPicUrl != null) out.write(sPicUrl, 5);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // Every tag is read as optional, so a short stream does not throw.
        tId = (UserId) in.read(new UserId(), 0, false);
        sName = in.readString(1, false);
        sSinger = in.readString(2, false);
        sMusicUrl = in.readString(3, false);
        iDuration = in.read(iDuration, 4, false);
        sPicUrl = in.readString(5, false);
    }
}
