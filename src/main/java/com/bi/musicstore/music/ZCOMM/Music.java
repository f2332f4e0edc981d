/*
 * Carries one store music between client and server as a Tars struct: writeTo puts each field
 * under its fixed tag, 0 to 10, and readFrom reads the same tags back into the fields. Both
 * methods must keep one tag per field, since the other side decodes by tag, not by position.
 */
package com.bi.musicstore.music.ZCOMM;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: One music of the store: id, name, singer, file URL, size, MD5, cover, duration (s), beat config URL and MD5, lyric URL. Fields by tag from 0. */
public final class Music extends TarsStructBase {
    public long lId = 0;
    public String sName = "";
    public String sSinger = "";
    public String sMusicUrl = "";
    public int iSize = 0;
    public String sMD5 = "";
    public String sPicUrl = "";
    public int iDuration = 0;
    public String sSpectrum = "";
    public String sSpectrumMD5 = "";
    public String sLyricUrl = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        // Numbers are always written; each string is written only when non-null, so a null string
        // leaves its tag out of the stream.
        out.write(lId, 0);
        if (sName != null) out.write(sName, 1);
        if (sSinger != null) out.write(sSinger, 2);
        if (sMusicUrl != null) out.write(sMusicUrl, 3);
        out.write(iSize, 4);
        if (sMD5 != null) out.write(sMD5, 5);
        if (sPicUrl != null) out.write(sPicUrl, 6);
        out.write(iDuration, 7);
        if (sSpectrum != null) out.write(sSpectrum, 8);
        if (sSpectrumMD5 != null) out.write(sSpectrumMD5, 9);
        if (sLyricUrl != null) out.write(sLyricUrl, 10);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // Each tag is read as optional (false), so a stream without that tag does not throw; for a
        // number, the current field value is the default used when its tag is absent.
        lId = in.read(lId, 0, false);
        sName = in.readString(1, false);
        sSinger = in.readString(2, false);
        sMusicUrl = in.readString(3, false);
        iSize = in.read(iSize, 4, false);
        sMD5 = in.readString(5, false);
        sPicUrl = in.readString(6, false);
        iDuration = in.read(iDuration, 7, false);
        sSpectrum = in.readString(8, false);
        sSpectrumMD5 = in.readString(9, false);
        sLyricUrl = in.readString(10, false);
    }
}
