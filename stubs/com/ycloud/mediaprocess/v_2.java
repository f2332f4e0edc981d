// Stand-in for the ycloud media SDK (YY, native, not served): the audio filter that mixes a music file into
// the player's sound; it keeps the music and its settings, plays nothing.
package com.ycloud.mediaprocess;

import android.content.Context;

public class v_2 {
    public String musicPath;
    public float startTime;
    public float volume;
    public int loop;

    public v_2(Context context) {
    }

    /** Sets the music: its file, the start in it (s), its volume and the loop mode. */
    public void j(String path, float start, float volume, int loop) {
        this.musicPath = path;
        this.startTime = start;
        this.volume = volume;
        this.loop = loop;
    }
}
