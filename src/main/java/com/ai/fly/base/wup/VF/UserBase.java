/*
 * Holds a user's uid, nickname and icon as tags 0 to 2, and UserProfile nests it as tBase.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: the base facts of a user. Fields by tag from 0. */
public final class UserBase extends TarsStructBase {
    public long lUid = 0;
    public String sNickname = "";
    public String sIcon = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        out.write(lUid, 0);
        if (sNickname != null) out.write(sNickname, 1);
        if (sIcon != null) out.write(sIcon, 2);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // An absent uid keeps lUid's current value, while the strings take whatever readString
        // returns.
        lUid = in.read(lUid, 0, false);
        sNickname = in.readString(1, false);
        sIcon = in.readString(2, false);
    }
}
