package com.yy.bi.videoeditor.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One slot of a multi-image or multi-video input. */
public class InputMultiBean implements Serializable {
    public String path;
    public int width;
    public int height;
    @SerializedName("max_length")
    public int maxLength;
    @SerializedName("aspect_ratio_type")
    public int aspectRatioType;
    public String mask;
    public String comic;
    public String cartoon;
    @SerializedName("need_face")
    public boolean needFace;
    @SerializedName("need_segment_mask")
    public boolean needSegmentMask;
    @SerializedName("auto_scale_fit")
    public boolean autoScaleFit;
    @SerializedName("auto_scale_type")
    public int autoScaleType;

    public boolean isNeedFaceDetection() {
        return needFace;
    }
}
