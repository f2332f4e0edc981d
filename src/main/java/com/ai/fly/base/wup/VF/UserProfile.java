package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: a user's profile. Fields by tag from 0. */
public final class UserProfile extends TarsStructBase {
    public UserBase tBase = new UserBase();

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tBase != null) out.write(tBase, 0);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        tBase = (UserBase) in.read(new UserBase(), 0, false);
    }
}
