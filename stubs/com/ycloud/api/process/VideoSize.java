// Stand-in for the ycloud media SDK: the frame size of a probed video.
package com.ycloud.api.process;

public class VideoSize {
    public int width;
    public int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
