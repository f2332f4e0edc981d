package com.yy.bi.videoeditor.bean;

import java.io.Serializable;

/** A value given in advance to the first input (an image or video path, or a text). */
public class PresetInputData implements Serializable {
    public String data;
}
