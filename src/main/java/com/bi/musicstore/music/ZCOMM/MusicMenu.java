package com.bi.musicstore.music.ZCOMM;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: One music category: its type (the id lists are asked by), name and icon. Fields by tag from 0. */
public final class MusicMenu extends TarsStructBase {
    public int iType = 0;
    public String sName = "";
    public String sIcon = "";

    @Override
    public void writeTo(TarsOutputStream out) {
        out.write(iType, 0);
        if (sName != null) out.write(sName, 1);
        if (sIcon != null) out.write(sIcon, 2);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        iType = in.read(iType, 0, false);
        sName = in.readString(1, false);
        sIcon = in.readString(2, false);
    }
}
