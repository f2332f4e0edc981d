// Stand-in for the ycloud media SDK's probe (native, not served): the frame size of a video file,
// read with the platform's MediaMetadataRetriever; null for a missing or unreadable file.
// getMediaInfo is the same probe's size and length (MediaProbe).
package com.ycloud.api.process;

import android.media.MediaMetadataRetriever;

import java.io.File;

public final class AdClickHandler {
    private AdClickHandler() {
    }

    public static MediaInfo getMediaInfo(String path, boolean accurate) {
        return MediaProbe.probe(path, accurate);
    }

    public static VideoSize probe(String path, boolean accurate) {
        if (path == null || !new File(path).isFile()) return null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (w == null || h == null) return null;
            return new VideoSize(Integer.parseInt(w), Integer.parseInt(h));
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
