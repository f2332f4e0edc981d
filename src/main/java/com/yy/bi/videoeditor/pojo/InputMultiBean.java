package com.yy.bi.videoeditor.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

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
    /** Set by app.feedback's markFaceDetection from the config's need_face of the AI tasks. */
    public boolean needFaceDetection;
    @SerializedName("need_segment_mask")
    public boolean needSegmentMask;
    @SerializedName("auto_scale_fit")
    public boolean autoScaleFit;
    /** "fit" (letterbox) or "fill" (crop the overflow). */
    @SerializedName("auto_scale_type")
    public String autoScaleType;

    @SerializedName("ai_tasks")
    public List<AITask> aiTasks;

    /** One server AI job of a slot. */
    public static class AITask implements Serializable {
        @SerializedName("server_input_cfg")
        public InputBean.ServerInputCfg serverInputCfg;
        @SerializedName("server_output_cfg")
        public InputBean.ServerOutputCfg serverOutputCfg;

        public AITask copy() {
            return InputBean.deepCopy(this);
        }
    }

    public boolean isNeedFaceDetection() {
        return needFaceDetection || needFace;
    }
}
