package com.yy.bi.videoeditor.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** One input of a template (from its uiinfo.conf): its type, where its value goes, and its rules. */
public class InputBean implements Serializable {
    public static final String TYPE_STRING = "string";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_LYRIC = "lyric";
    public static final String TYPE_MULTI_IMAGE = "multi_image";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_MULTI_VIDEO = "multi_video";
    public static final String TYPE_MUSIC = "music";
    public static final String TYPE_EFFECT = "effect";

    public String type;
    public String id;
    public String title;
    public String tips;
    /** The template file that the value replaces, relative to the template folder. */
    public String path;
    @SerializedName("max_length")
    public int maxLength;
    public int width;
    public int height;
    public int multiline;
    @SerializedName("auto_wrap_length")
    public int autoWrapLength;
    /** number, english, chinese, date, time, or "regular=" with a pattern. */
    @SerializedName("string_type")
    public String stringType;
    @SerializedName("ignore_valid")
    public boolean ignoreValid;
    public List<Dropdown> dropdown;
    @SerializedName("random_text_from_file")
    public String randomTextFromFile;
    @SerializedName("multi_path")
    public List<InputMultiBean> multiPath;
    @SerializedName("min_path_count")
    public int minPathCount;
    public String mask;
    @SerializedName("mask_bg")
    public String maskBg;
    @SerializedName("need_face")
    public boolean needFace;
    @SerializedName("need_segment_mask")
    public boolean needSegmentMask;
    @SerializedName("need_catdog_mask")
    public boolean needCatDogMask;
    public String hair;
    public String sky;
    public String clothes;
    public String comic;
    public String cartoon;
    @SerializedName("server_style")
    public String serverStyle;
    @SerializedName("server_path")
    public String serverPath;
    @SerializedName("server_ai_type")
    public String serverAiType;
    @SerializedName("font_path")
    public String fontPath;
    @SerializedName("font_name")
    public String fontName;
    @SerializedName("aspect_ratio_type")
    public int aspectRatioType;
    @SerializedName("photo_tips_url")
    public String photoTipsUrl;
    @SerializedName("use_third_avatar")
    public boolean useThirdAvatar;
    @SerializedName("select_data")
    public String selectData;
    @SerializedName("segment_relative_path")
    public String segmentRelativePath;
    @SerializedName("auto_segmenting")
    public boolean autoSegmenting;
    @SerializedName("input_view_layout_type")
    public int inputViewLayoutType;

    public boolean isNeedFaceDetection() {
        return needFace;
    }

    public boolean needFaceDetect() {
        return needFace;
    }

    /** The extension of [path] with its dot, e.g. ".png"; "" when it has none. */
    public String pathExtension() {
        if (path == null) return "";
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot);
    }

    /** One choice of a dropdown (effect) input. */
    public static class Dropdown implements Serializable {
        public String name;
        @SerializedName("random_text_from_file")
        public String randomTextFromFile;
        @SerializedName("uiinfo_path")
        public String uiinfoPath;
        @SerializedName("video_path")
        public String videoPath;
        public String path;
    }
}
