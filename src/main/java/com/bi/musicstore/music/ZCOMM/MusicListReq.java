package com.bi.musicstore.music.ZCOMM;

import com.ai.fly.base.wup.ZCOMM.UserId;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: Asks a page of one category's music, from a cursor (0 for the first page). Fields by tag from 0. */
public final class MusicListReq extends TarsStructBase {
    public UserId tId = null;
    public int iType = 0;
    public long lNextId = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tId != null) out.write(tId, 0);
        out.write(iType, 1);
        out.write(lNextId, 2);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        tId = (UserId) in.read(new UserId(), 0, false);
        iType = in.read(iType, 1, false);
        lNextId = in.read(lNextId, 2, false);
    }
}
