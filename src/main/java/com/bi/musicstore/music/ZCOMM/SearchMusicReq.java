package com.bi.musicstore.music.ZCOMM;

import com.ai.fly.base.wup.ZCOMM.UserId;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: Asks the music whose name or singer holds a keyword, from a cursor. Fields by tag from 0. */
public final class SearchMusicReq extends TarsStructBase {
    public UserId tId = null;
    public String sKeyword = "";
    public long lNextId = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (tId != null) out.write(tId, 0);
        if (sKeyword != null) out.write(sKeyword, 1);
        out.write(lNextId, 2);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        tId = (UserId) in.read(new UserId(), 0, false);
        sKeyword = in.readString(1, false);
        lNextId = in.read(lNextId, 2, false);
    }
}
