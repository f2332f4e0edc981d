/*
 * Carries the feed's language codes as a string list under tag 0, and leaves vLang non-null after
 * every read.
 */
package com.ai.fly.base.wup.VF;

import java.util.ArrayList;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: The language codes the feed is offered in. Fields by tag from 0. */
public final class MultiLangRsp extends TarsStructBase {
    public ArrayList<String> vLang = new ArrayList<>();

    @Override
    public void writeTo(TarsOutputStream out) {
        if (vLang != null) out.write(vLang, 0);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        ArrayList<String> proto = new ArrayList<>();
        // The one element only tells the reader that the list holds strings.
        proto.add("");
        vLang = (ArrayList<String>) in.read(proto, 0, false);
        // A missing tag can leave null here, so an empty list takes its place.
        if (vLang == null) vLang = new ArrayList<>();
    }
}
