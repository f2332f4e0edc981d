package com.yy.bi.videoeditor.pojo;

import java.io.Serializable;

/** The template's own clip and effect, relative to the template folder. */
public class VideoInputBean implements Serializable {
    public String videoPath;
    public String videoEffect;
}
