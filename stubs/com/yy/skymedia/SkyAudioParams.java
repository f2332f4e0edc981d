// Stand-in for the SkyMedia engine: audio parameters of a timeline or an export.
package com.yy.skymedia;

public class SkyAudioParams {
    public int sampleRate;
    public int channelCount;
    public int format;
}
