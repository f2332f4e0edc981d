package com.yy.bi.videoeditor.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;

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
    /** An effect input's uiinfo file, replaced by the chosen effect's. */
    @SerializedName("uiinfo_path")
    public String uiinfoPath;
    @SerializedName("multi_path")
    public List<InputMultiBean> multiPath;
    @SerializedName("min_path_count")
    public int minPathCount;
    public String mask;
    @SerializedName("mask_bg")
    public String maskBg;
    @SerializedName("need_face")
    public boolean needFace;
    /** Set by app.feedback's markFaceDetection from the config's need_face of the slot's AI types. */
    public boolean needFaceDetection;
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
    /** 1: the user's avatar of a third-party account may be used. */
    @SerializedName("use_third_avatar")
    public int useThirdAvatar;
    @SerializedName("select_data")
    public String selectData;
    @SerializedName("segment_relative_path")
    public String segmentRelativePath;
    @SerializedName("auto_segmenting")
    public boolean autoSegmenting;
    @SerializedName("input_view_layout_type")
    public int inputViewLayoutType;
    /** Whether a gated input asks for its ad on every use rather than once. */
    @SerializedName("ad_every_use")
    public boolean adEveryUse;
    /** A server AI job on the input: what is sent, and where its results go. */
    @SerializedName("server_input_cfg")
    public ServerInputCfg serverInputCfg;
    @SerializedName("server_output_cfg")
    public ServerOutputCfg serverOutputCfg;
    /** Server AI jobs run one after the other (their first input: this input's file). */
    @SerializedName("ai_tasks")
    public List<InputMultiBean.AITask> aiTasks;
    @SerializedName("sequence_frame_cfg")
    public SequenceFrameCfg sequenceFrameCfg;

    /** The lyric file of a music input: its path with the extension ".lrc.json", under [resourcePath]. */
    public String getMusicLyric(String resourcePath) {
        return new File(resourcePath, withoutExtension(path) + ".lrc.json").getAbsolutePath();
    }

    /** The beat segments file of a music input: [segmentRelativePath], else its path with ".segments.json". */
    public String getMusicSegmentFilePath(String resourcePath) {
        String relative = segmentRelativePath != null && !segmentRelativePath.isEmpty() ? segmentRelativePath : withoutExtension(path) + ".segments.json";
        return new File(resourcePath, relative).getAbsolutePath();
    }

    private static String withoutExtension(String path) {
        String p = path == null ? "" : path;
        int dot = p.lastIndexOf('.');
        return dot <= p.lastIndexOf('/') ? p : p.substring(0, dot);
    }

    /** A deep copy, through Java serialization. */
    @SuppressWarnings("unchecked")
    static <T extends Serializable> T deepCopy(T value) {
        if (value == null) return null;
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
                out.writeObject(value);
            }
            try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The image effect of a crop (cropper's ClipVideoInfo). */
    public static class ImageEffect implements Serializable {
    }

    /** What a server AI job is sent: text and file params (a file is uploaded, its URL sent). */
    public static class ServerInputCfg implements Serializable {
        public List<Param> params = new ArrayList<>();

        public ServerInputCfg copy() {
            return deepCopy(this);
        }

        public static class Param implements Serializable {
            public String name;
            /** "text" or "file". */
            public String type;
            @SerializedName("local_path")
            public String localPath;
            public String content;
            @SerializedName("remote_url")
            public String remoteUrl;
            @SerializedName("server_ai_type")
            public String serverAiType;
            /** The job of a chained task whose output feeds this param. */
            @SerializedName("server_input_cfg")
            public ServerInputCfg serverInputCfg;
            public String inputFilePath;
            public long inputFileSize;
            public Boolean hadLoaded;
            public String inputFileMD5;

            public boolean isFileType() {
                return "file".equalsIgnoreCase(type);
            }

            public boolean isTextType() {
                return "text".equalsIgnoreCase(type);
            }
        }
    }

    /** Where a server AI job's results go: a file under the template, or a text into an effect file's keys. */
    public static class ServerOutputCfg implements Serializable {
        public List<Param> params = new ArrayList<>();

        public ServerOutputCfg copy() {
            return deepCopy(this);
        }

        public static class Param implements Serializable {
            public String name;
            /** "text" or "file". */
            public String type;
            @SerializedName("local_path")
            public String localPath;
            public String localPathCopy;
            @SerializedName("remote_url")
            public String remoteUrl;
            public String content;
            @SerializedName("effect_path")
            public String effectPath;
            public List<String> keys;
            public int multiline;
            @SerializedName("auto_wrap_length")
            public int autoWrapLength;

            public boolean isFileType() {
                return "file".equalsIgnoreCase(type);
            }

            public boolean isTextType() {
                return "text".equalsIgnoreCase(type);
            }
        }
    }

    public boolean isNeedFaceDetection() {
        return needFaceDetection || needFace;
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
