/*
 * Wraps only the caller's UserId, at tag 0, for the sign-out call.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: sign-out of the caller. Fields by tag from 0. */
public final class LogoutReq extends TarsStructBase {
    public UserId tId = null;

    @Override
    public void writeTo(TarsOutputStream out) {
        // With tId null, nothing is written, and the struct goes out empty.
        if (tId != null) out.write(tId, 0);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        tId = (UserId) in.read(new UserId(), 0, false);
    }
}
