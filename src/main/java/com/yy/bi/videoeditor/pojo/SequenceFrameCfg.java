package com.yy.bi.videoeditor.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** A sequence-frame input's frames: the template files they replace, in order, and the length a picked video is cut to (ms). */
public class SequenceFrameCfg implements Serializable {
    @SerializedName("min_video_len")
    public long minVideoLen;
    @SerializedName("max_video_len")
    public long maxVideoLen;
    @SerializedName("frame_path_list")
    public List<String> framePathList;
}
