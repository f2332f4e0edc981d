package com.yy.bi.videoeditor.pojo.uiinfo;

import java.util.List;

/** The template's merged output video: its frame sizes. */
public class MergedVideo {
    public Config videoConfig;

    public static class Config {
        public List<Rect> rect;
    }

    public static class Rect {
        public int width;
        public int height;
    }
}
