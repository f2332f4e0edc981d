// Stand-in for the ycloud media SDK (YY, native, not served): the renderer's listener that is handed each
// frame's extra sample info to fill (a: at the player's position, b: at the given pts).
package com.ycloud.api.videorecord;

import com.ycloud.ymrmodel.MediaSampleExtraInfo;

public interface d_2 {
    void a(MediaSampleExtraInfo extraInfo);

    void b(MediaSampleExtraInfo extraInfo, long pts);
}
