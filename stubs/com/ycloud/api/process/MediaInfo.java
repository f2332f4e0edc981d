// Stand-in for the ycloud media SDK (YY, native, not served): what a probe found of a media file.
package com.ycloud.api.process;

public class MediaInfo {
    public int width;
    public int height;
    /** Length in seconds. */
    public double duration;
}
