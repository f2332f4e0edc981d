package com.yy.bi.videoeditor.pojo.timeline;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A template's saved timeline (timeline0.sky): the engine's JSON form of it, as text. */
public class SkyTimelineJSON {
    public final String json;

    public SkyTimelineJSON(String json) {
        this.json = json;
    }

    public static SkyTimelineJSON fromFilePath(String path) throws IOException {
        return new SkyTimelineJSON(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }
}
