package com.yy.bi.videoeditor.pojo.timeline;

import java.util.ArrayList;
import java.util.List;

/**
 * The timeline that the converter builds from a template's inputs when it has no timeline0.sky:
 * size, frame rate, length in ms, its clips and the effects named after the inputs' files.
 */
public class TimelineConfig {
    public int width;
    public int height;
    public double frameRate = 30;
    public long duration;
    public List<Res> clips = new ArrayList<>();
    public List<Res> effects = new ArrayList<>();

    /** A clip or effect: its name on the timeline and its file, relative to the template folder. */
    public static class Res {
        public String name;
        public String path;

        public Res(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }
}
