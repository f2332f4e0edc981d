/*
 * Asks for the profile of the user lUid and sends the caller's UserId with it, so the caller and
 * the target can differ.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: One user's profile by uid. Fields by tag from 0. */
public final class UserInfoReq extends TarsStructBase {
    public UserId tId = null;
    public long lUid = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tId != null) out.write(tId, 0);
        // The target uid is tag 1, separate from tId.lUid inside tag 0.
        out.write(lUid, 1);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        tId = (UserId) in.read(new UserId(), 0, false);
        lUid = in.read(lUid, 1, false);
    }
}
