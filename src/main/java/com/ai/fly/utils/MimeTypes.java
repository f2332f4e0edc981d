/*
 * Maps a few MIME types to file extensions, using a table that is filled on the first getExtension
 * call.
 */
package com.ai.fly.utils;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
    public static Map<String, String> extensionMap = new HashMap<>();
    public static boolean initialized = false;

    public static String getExtension(String mimeType) {
        init();
        String ext = extensionMap.get(mimeType);
        // Unknown types return null, and the download code then falls back to ".tmp".
        if (ext != null) {
            ext = "." + ext;
        }

        return ext;
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        extensionMap.put("application/vnd.android.package-archive", "apk");
        extensionMap.put("text/xml", "xml");
        extensionMap.put("video/mpeg4", "mp4");
        extensionMap.put("image/jpeg", "jpeg");
        extensionMap.put("application/msword", "doc");
        // "image/jpeg" was already put above, so this entry replaces it and lookups return ".jpg".
        extensionMap.put("image/jpeg", "jpg");
        extensionMap.put("audio/mp3", "mp3");
        extensionMap.put("application/pdf", "pdf");
        extensionMap.put("image/png", "png");
    }
}
