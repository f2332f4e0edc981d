// Stand-in for the SkyMedia engine: the settings of an export.
package com.yy.skymedia;

public class SkyEncodingParams {
    public long videoBitRate;
    public boolean isVideoHardencode;
    public SkyVideoParams videoParams;
    public SkyAudioParams audioParams;
}
