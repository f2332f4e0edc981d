/*
 * Sends a purchase for the server to verify, with the caller, the goods id and type, and a nested
 * tGgPurchase record, as tags 0 to 3.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: Asks the server to verify a purchase of goods. Fields by tag from 0. */
public final class VerifyPurchaseReq extends TarsStructBase {
    public UserId tId = null;
    public long lGoodsId = 0;
    public int iGoodsType = 0;
    public GooglePurchase tGgPurchase = null;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tId != null) out.write(tId, 0);
        out.write(lGoodsId, 1);
        out.write(iGoodsType, 2);
        // The purchase record is optional on the wire, so when it is null tag 3 is omitted and
        // only the goods id and type go with the caller.
        if (tGgPurchase != null) out.write(tGgPurchase, 3);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        tId = (UserId) in.read(new UserId(), 0, false);
        lGoodsId = in.read(lGoodsId, 1, false);
        iGoodsType = in.read(iGoodsType, 2, false);
        tGgPurchase = (GooglePurchase) in.read(new GooglePurchase(), 3, false);
    }
}
