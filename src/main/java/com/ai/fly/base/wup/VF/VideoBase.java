/*
 * Describes a moment's video with several URL strings, cover, pixel size, duration, an MD5 string,
 * a size and a list of TransItem copies, as tags 0 to 9. readFrom leaves vTransVideo non-null.
 */
package com.ai.fly.base.wup.VF;

import java.util.ArrayList;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: The video of a moment: its URLs, cover, size and transcoded copies. Fields by tag from 0. */
public final class VideoBase extends TarsStructBase {
    public String sVideoUrl = "";
    public String sCoverUrl = "";
    public int iWidth = 0;
    public int iHeight = 0;
    public int iDuration = 0;
    public String sQuicVideoUrl = "";
    public String sWaterVideoUrl = "";
    public String sMD5 = "";
    public long lSize = 0;
    /**
     * Holds the transcoded copies, and is empty rather than null after construction and after
     * every read.
     */
    public ArrayList<TransItem> vTransVideo = new ArrayList<>();

    @Override
    public void writeTo(TarsOutputStream out) {
        // Tags go from 0 to 9 in order, with strings and the list skipped when null and numbers
        // always written.
        if (sVideoUrl != null) out.write(sVideoUrl, 0);
        if (sCoverUrl != null) out.write(sCoverUrl, 1);
        out.write(iWidth, 2);
        out.write(iHeight, 3);
        out.write(iDuration, 4);
        if (sQuicVideoUrl != null) out.write(sQuicVideoUrl, 5);
        if (sWaterVideoUrl != null) out.write(sWaterVideoUrl, 6);
        if (sMD5 != null) out.write(sMD5, 7);
        out.write(lSize, 8);
        if (vTransVideo != null) out.write(vTransVideo, 9);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        sVideoUrl = in.readString(0, false);
        sCoverUrl = in.readString(1, false);
        iWidth = in.read(iWidth, 2, false);
        iHeight = in.read(iHeight, 3, false);
        iDuration = in.read(iDuration, 4, false);
        sQuicVideoUrl = in.readString(5, false);
        sWaterVideoUrl = in.readString(6, false);
        sMD5 = in.readString(7, false);
        lSize = in.read(lSize, 8, false);
        ArrayList<TransItem> vTransVideoProto = new ArrayList<>();
        // The single TransItem only tells the reader the element type for the list.
        vTransVideoProto.add(new TransItem());
        vTransVideo = (ArrayList<TransItem>) in.read(vTransVideoProto, 9, false);
        // A missing tag 9 can leave null, so an empty list keeps later loops over vTransVideo from
        // failing.
        if (vTransVideo == null) vTransVideo = new ArrayList<>();
    }
}
