package com.bi.musicstore.music.ZCOMM;

import java.util.ArrayList;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: The music found for a keyword and the cursor of the next page (negative at the end). Fields by tag from 0. */
public final class SearchMusicRsp extends TarsStructBase {
    public ArrayList<Music> vMusic = null;
    public long lNextId = 0;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (vMusic != null) out.write(vMusic, 0);
        out.write(lNextId, 1);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        ArrayList<Music> proto = new ArrayList<>();
        proto.add(new Music());
        vMusic = (ArrayList<Music>) in.read(proto, 0, false);
        lNextId = in.read(lNextId, 1, false);
    }
}
