/*
 * Encodes and decodes one feed entry across tags 0 to 13. The tags hold the moment id, the wrap
 * type, the owner uid and guid, three payload slots (tVideo, tOperAd, tPlatAd), counts for shares,
 * downloads, comments and favours, and a template id and type. Numbers are always written, while
 * strings and nested structs are written only when not null. readFrom treats every tag as
 * optional.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: One entry of the moment feed: a video (iWrapType 0), an operation ad (1) or a platform ad (2). Fields by tag from 0. */
public final class MomentWrap extends TarsStructBase {
    public long lMomId = 0;
    /**
     * Goes with the payload slots: 0 with tVideo, 1 with tOperAd and 2 with tPlatAd. writeTo emits
     * whichever of those slots are non-null, whatever this value is.
     */
    public int iWrapType = 0;
    public long lUid = 0;
    public String sGuid = "";
    public int iType = 0;
    public VideoBase tVideo = null;
    public OperAdInfo tOperAd = null;
    public PlatAdInfo tPlatAd = null;
    public int iShareNum = 0;
    public int iDownloadNum = 0;
    public int iCommentNum = 0;
    public String sMaterialId = "";
    public String sMaterialType = "";
    public int iFavorNum = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        out.write(lMomId, 0);
        out.write(iWrapType, 1);
        out.write(lUid, 2);
        if (sGuid != null) out.write(sGuid, 3);
        out.write(iType, 4);
        // Nested structs are written at tags 5 to 7 only when present, so an entry usually carries
        // just the slots that were filled.
        if (tVideo != null) out.write(tVideo, 5);
        if (tOperAd != null) out.write(tOperAd, 6);
        if (tPlatAd != null) out.write(tPlatAd, 7);
        out.write(iShareNum, 8);
        out.write(iDownloadNum, 9);
        out.write(iCommentNum, 10);
        if (sMaterialId != null) out.write(sMaterialId, 11);
        if (sMaterialType != null) out.write(sMaterialType, 12);
        out.write(iFavorNum, 13);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        lMomId = in.read(lMomId, 0, false);
        iWrapType = in.read(iWrapType, 1, false);
        lUid = in.read(lUid, 2, false);
        sGuid = in.readString(3, false);
        iType = in.read(iType, 4, false);
        // Each nested struct is decoded into a new prototype object, so tags 5 to 7 each yield a
        // fresh instance.
        tVideo = (VideoBase) in.read(new VideoBase(), 5, false);
        tOperAd = (OperAdInfo) in.read(new OperAdInfo(), 6, false);
        tPlatAd = (PlatAdInfo) in.read(new PlatAdInfo(), 7, false);
        iShareNum = in.read(iShareNum, 8, false);
        iDownloadNum = in.read(iDownloadNum, 9, false);
        iCommentNum = in.read(iCommentNum, 10, false);
        sMaterialId = in.readString(11, false);
        sMaterialType = in.readString(12, false);
        // Tag 13 is the last one; when a stream lacks it, iFavorNum keeps its current value.
        iFavorNum = in.read(iFavorNum, 13, false);
    }
}
