package com.yy.bi.videoeditor.pojo;

import java.io.Serializable;

/** The export settings of a template: bit rate in kb/s, frame rate, scale mode and size (0: the template's). */
public class VideoOutputBean implements Serializable {
    public int bps;
    public int fps;
    public int scaleMode;
    public int width;
    public int height;
}
