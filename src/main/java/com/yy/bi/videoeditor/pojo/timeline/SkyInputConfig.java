package com.yy.bi.videoeditor.pojo.timeline;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A template's skyinput0.conf: for each input file (relative to the template folder) the names of
 * the timeline objects (clips or effects) that show it. The file holds the list of items.
 */
public class SkyInputConfig {
    public List<Item> items = new ArrayList<>();

    public static SkyInputConfig parse(File file) throws IOException {
        SkyInputConfig config = new SkyInputConfig();
        List<Item> items = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                new TypeToken<List<Item>>() { }.getType());
        if (items != null) config.items = items;
        return config;
    }

    public static SkyInputConfig fromFile(File file) throws IOException {
        return parse(file);
    }

    public List<Item> getSkyInputs() {
        return items;
    }

    /** An input file and the timeline names that show it. */
    public static class ResBean {
        public String path;
        public List<String> skyNames = new ArrayList<>();

        public String getName() {
            return path;
        }
    }

    public static class Item extends ResBean {
        public Item() {
        }

        public Item(String path, List<String> skyNames) {
            this.path = path;
            this.skyNames = skyNames;
        }
    }
}
