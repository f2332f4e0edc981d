/*
 * Encodes the caller id, the sign-in type, the auth code, sOpenId and sUnionId at tags 0 to 4 for
 * the login call. readFrom reads them back by the same tags.
 */
package com.ai.fly.base.wup.VF;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: server login with a sign-in's answer (iType 1 Facebook, 2 Google). Fields by tag from 0. */
public final class LoginReq extends TarsStructBase {
    public UserId tId = null;
    public int iType = 0;
    public String sAuthCode = "";
    public String sOpenId = "";
    public String sUnionId = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        // tId has no default object, so without one, tag 0 is simply absent from the stream.
        if (tId != null) out.write(tId, 0);
        // iType is always written, so an unset type goes out as 0.
        out.write(iType, 1);
        if (sAuthCode != null) out.write(sAuthCode, 2);
        if (sOpenId != null) out.write(sOpenId, 3);
        if (sUnionId != null) out.write(sUnionId, 4);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // A fresh UserId serves as the prototype that tag 0 is decoded into.
        tId = (UserId) in.read(new UserId(), 0, false);
        iType = in.read(iType, 1, false);
        sAuthCode = in.readString(2, false);
        sOpenId = in.readString(3, false);
        sUnionId = in.readString(4, false);
    }
}
