/*
 * Holds the result of a login: the uid at tag 0, the token at tag 1, the profile at tag 2 and a
 * message at tag 3.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: the signed-in user of a login, with the token. Fields by tag from 0. */
public final class LoginRsp extends TarsStructBase {
    public long lUid = 0;
    public String sToken = "";
    public UserProfile tProfile = null;
    public String sMsg = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        // lUid is always written, even when it is 0, while null strings and a null profile are
        // left out.
        out.write(lUid, 0);
        if (sToken != null) out.write(sToken, 1);
        if (tProfile != null) out.write(tProfile, 2);
        if (sMsg != null) out.write(sMsg, 3);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        lUid = in.read(lUid, 0, false);
        sToken = in.readString(1, false);
        // A new UserProfile serves as the prototype that tag 2 is decoded into.
        tProfile = (UserProfile) in.read(new UserProfile(), 2, false);
        sMsg = in.readString(3, false);
    }
}
