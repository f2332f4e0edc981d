/*
 * Reports a push message's status with the caller, an eType code, a platform code and the message
 * id, written as tags 0 to 3.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: A push message shown or clicked. Fields by tag from 0. */
public final class PushStatusReq extends TarsStructBase {
    public UserId tId = null;
    public int eType = 0;
    public int iPlatform = 0;
    public long lMessageId = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tId != null) out.write(tId, 0);
        // The three numbers are written even when 0, so a receiver can't tell 0 from a value that
        // was never set.
        out.write(eType, 1);
        out.write(iPlatform, 2);
        out.write(lMessageId, 3);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        tId = (UserId) in.read(new UserId(), 0, false);
        eType = in.read(eType, 1, false);
        iPlatform = in.read(iPlatform, 2, false);
        lMessageId = in.read(lMessageId, 3, false);
    }
}
