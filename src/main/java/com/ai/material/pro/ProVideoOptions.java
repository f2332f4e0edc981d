package com.ai.material.pro;

import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.VideoInputBean;
import com.yy.bi.videoeditor.pojo.VideoOutputBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** What the pro editor edits: the template (material, the pattern it is based on), its folder, inputs and output. */
public class ProVideoOptions implements Serializable {
    public String materialId = "";
    public String materialName = "";
    public String patternId;
    public String inputResourcePath;
    public VideoInputBean videoInputBean = new VideoInputBean();
    public VideoOutputBean videoOutputBean = new VideoOutputBean();
    public List<InputBean> inputBeanList = new ArrayList<>();
    public boolean isUseSoftwareEncoder;

    /** [relativePath] under the template folder; null when either is null. */
    public String getResAbsolutePath(String relativePath) {
        return VideoEditOptions.getResAbsolutePath(inputResourcePath, relativePath);
    }
}
