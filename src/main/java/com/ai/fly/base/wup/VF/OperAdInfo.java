/*
 * Serializes one operation ad of the moment feed, with its type, time, jump and cover URLs and an
 * optional nested ReferralInfo, all in ascending tag order.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: An operation ad in the moment feed (iType 2: a referral to a store listing). Fields by tag from 0. */
public final class OperAdInfo extends TarsStructBase {
    public int iType = 0;
    public long lTimestamp = 0;
    public String sJumpUrl = "";
    public String sCoverUrl = "";
    public ReferralInfo tReferral = null;

    @Override
    public void writeTo(TarsOutputStream out) {
        // Primitive fields are always written, while null object fields are skipped, so their tags
        // are absent on the wire.
        out.write(iType, 0);
        out.write(lTimestamp, 1);
        if (sJumpUrl != null) out.write(sJumpUrl, 2);
        if (sCoverUrl != null) out.write(sCoverUrl, 3);
        if (tReferral != null) out.write(tReferral, 4);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // Each primitive read passes the current value as its default, so an absent tag leaves the
        // field unchanged: 0 on a fresh object, or an earlier value on a reused one.
        iType = in.read(iType, 0, false);
        lTimestamp = in.read(lTimestamp, 1, false);
        sJumpUrl = in.readString(2, false);
        sCoverUrl = in.readString(3, false);
        tReferral = (ReferralInfo) in.read(new ReferralInfo(), 4, false);
    }
}
