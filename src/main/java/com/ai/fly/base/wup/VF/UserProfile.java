/*
 * Pairs a user's UserBase with an iRank number as tags 0 and 1.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: a user's profile. Fields by tag from 0. */
public final class UserProfile extends TarsStructBase {
    /**
     * Starts as an empty UserBase rather than null, so a new profile writes tag 0, and readFrom
     * overwrites it with whatever the read of tag 0 returns.
     */
    public UserBase tBase = new UserBase();
    public int iRank = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tBase != null) out.write(tBase, 0);
        out.write(iRank, 1);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        tBase = (UserBase) in.read(new UserBase(), 0, false);
        iRank = in.read(iRank, 1, false);
    }
}
