/*
 * Wraps one UserProfile under tag 0, and tProfile starts null and is written only when set.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: One user's profile. Fields by tag from 0. */
public final class UserInfoRsp extends TarsStructBase {
    public UserProfile tProfile = null;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tProfile != null) out.write(tProfile, 0);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // A fresh UserProfile gives the reader the nested type for tag 0.
        tProfile = (UserProfile) in.read(new UserProfile(), 0, false);
    }
}
