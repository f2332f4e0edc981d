/*
 * Carries the list of categories under tag 0; writeTo leaves it out when null.
 */
package com.bi.musicstore.music.ZCOMM;

import java.util.ArrayList;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: The music categories. Fields by tag from 0. */
public final class MusicMenuRsp extends TarsStructBase {
    public ArrayList<MusicMenu> vMenu = null;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (vMenu != null) out.write(vMenu, 0);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        // Tars decodes a list by the type of its first element, so this one-item list with an
        // empty MusicMenu tells readFrom what each entry is.
        ArrayList<MusicMenu> proto = new ArrayList<>();
        proto.add(new MusicMenu());
        vMenu = (ArrayList<MusicMenu>) in.read(proto, 0, false);
    }
}
