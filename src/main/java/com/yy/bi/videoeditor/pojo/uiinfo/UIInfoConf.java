package com.yy.bi.videoeditor.pojo.uiinfo;

import com.google.gson.Gson;
import com.yy.bi.videoeditor.pojo.InputBean;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A template's uiinfo.conf: its inputs, its own clip and effect (relative to the template folder)
 * and its video configuration.
 */
public class UIInfoConf {
    public List<InputBean> inputList = new ArrayList<>();
    public String videoPath;
    public String videoEffect;
    public VideoConfig videoConfig;

    public static UIInfoConf fromFile(File file) throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), UIInfoConf.class);
    }

    public static class VideoConfig {
        public MergedVideo mergedVideo;
        public List<Video> videos;
    }

    /** A clip of the template and whether its sound is kept. */
    public static class Video {
        public String filePath;
        public boolean audioEnable;
    }
}
