/*
 * Describes the app an operation ad points to, with a countdown, video, jump and icon strings, and
 * four counters, as tags 0 to 7. OperAdInfo nests it under tag 4.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: The app that an operation ad refers to: its video, store link, icon and counts. Fields by tag from 0. */
public final class ReferralInfo extends TarsStructBase {
    public int iCountDown = 0;
    public String sVideoUrl = "";
    public String sJumpUrl = "";
    public String sIcon = "";
    public int iDownloadNum = 0;
    public int iFavorNum = 0;
    public int iCommentNum = 0;
    public int iShareNum = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        // The int fields are always written, and the strings only when non-null, so a null string
        // leaves its tag out.
        out.write(iCountDown, 0);
        if (sVideoUrl != null) out.write(sVideoUrl, 1);
        if (sJumpUrl != null) out.write(sJumpUrl, 2);
        if (sIcon != null) out.write(sIcon, 3);
        out.write(iDownloadNum, 4);
        out.write(iFavorNum, 5);
        out.write(iCommentNum, 6);
        out.write(iShareNum, 7);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // Counters keep their current value when a tag is missing, so a reused object keeps old
        // counts instead of dropping to 0.
        iCountDown = in.read(iCountDown, 0, false);
        sVideoUrl = in.readString(1, false);
        sJumpUrl = in.readString(2, false);
        sIcon = in.readString(3, false);
        iDownloadNum = in.read(iDownloadNum, 4, false);
        iFavorNum = in.read(iFavorNum, 5, false);
        iCommentNum = in.read(iCommentNum, 6, false);
        iShareNum = in.read(iShareNum, 7, false);
    }
}
