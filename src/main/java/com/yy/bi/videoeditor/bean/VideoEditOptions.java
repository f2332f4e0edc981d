package com.yy.bi.videoeditor.bean;

import android.view.View;

import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.VideoInputBean;
import com.yy.bi.videoeditor.pojo.VideoOutputBean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** What the template editor is opened on: the template folder, its inputs and clip, the export settings. */
public class VideoEditOptions implements Serializable {
    public String materialId;
    public String materialName;
    public String inputResourcePath;
    public VideoInputBean videoInputBean = new VideoInputBean();
    public VideoOutputBean videoOutputBean = new VideoOutputBean();
    public List<InputBean> inputBeanList = new ArrayList<>();
    public boolean isUseSoftwareEncoder;
    public boolean isShowWaterMaterBtn;
    /** Taps on the watermark button (the host's; not kept when the options are serialized). */
    public transient View.OnClickListener watermarkBtnListener;
    /** 1: the editor offers the pro editor. */
    public int showProEditEntry;
    public boolean isTestMaterial;
    public int sourceFrom;
    public PresetInputData presetInputData;

    /** [relativePath] under the template folder [basePath]; null when either is null. */
    public static String getResAbsolutePath(String basePath, String relativePath) {
        if (basePath == null || relativePath == null) return null;
        return new File(basePath, relativePath).getAbsolutePath();
    }

    public String getResAbsolutePath(String relativePath) {
        return getResAbsolutePath(inputResourcePath, relativePath);
    }

    /** The font file [fontName] of the template (its "fonts" folder). */
    public String getFontPath(String fontName) {
        return getResAbsolutePath(inputResourcePath, "fonts/" + fontName);
    }
}
