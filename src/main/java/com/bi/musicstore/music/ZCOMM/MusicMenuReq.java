/*
 * Carries the category request's one field, the user id, under tag 0; writeTo leaves the tag out
 * when the id is null.
 */
package com.bi.musicstore.music.ZCOMM;

import com.ai.fly.base.wup.ZCOMM.UserId;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: Asks the music categories. Fields by tag from 0. */
public final class MusicMenuReq extends TarsStructBase {
    public UserId tId = null;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tId != null) out.write(tId, 0);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // A fresh UserId gives Tars the type to decode tag 0 into.
        tId = (UserId) in.read(new UserId(), 0, false);
    }
}
