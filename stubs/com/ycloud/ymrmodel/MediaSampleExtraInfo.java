// Stand-in for the ycloud media SDK (YY, native, not served): the extra data of a rendered frame (the
// music's frequency spectrum that rhythm effects read); it keeps what is set.
package com.ycloud.ymrmodel;

public class MediaSampleExtraInfo {
    private byte[] rhythmFrequencyData;

    public void setRhythmFrequencyData(byte[] data) {
        rhythmFrequencyData = data;
    }

    public byte[] getRhythmFrequencyData() {
        return rhythmFrequencyData;
    }
}
