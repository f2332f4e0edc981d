/*
 * Carries the requested moment as a single MomentWrap at tag 0, the same entry type the moment
 * lists hold.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: One moment. Fields by tag from 0. */
public final class MomentDetailRsp extends TarsStructBase {
    public MomentWrap tMomWrap = null;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tMomWrap != null) out.write(tMomWrap, 0);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // A new MomentWrap serves as the prototype that tag 0 is decoded into.
        tMomWrap = (MomentWrap) in.read(new MomentWrap(), 0, false);
    }
}
