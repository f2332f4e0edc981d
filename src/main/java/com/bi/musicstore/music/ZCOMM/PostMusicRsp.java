package com.bi.musicstore.music.ZCOMM;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: The id the posted music got. Fields by tag from 0. */
public final class PostMusicRsp extends TarsStructBase {
    public long lId = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        out.write(lId, 0);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        lId = in.read(lId, 0, false);
    }
}
