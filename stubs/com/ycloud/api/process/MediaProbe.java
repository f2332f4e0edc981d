// Stand-in for the ycloud media SDK (YY, native, not served): the media probe, on the platform's metadata reader.
package com.ycloud.api.process;

import android.media.MediaMetadataRetriever;

import java.io.File;

public final class MediaProbe {
    private MediaProbe() {
    }

    /** The frame size and length of a media file; null when there is no such file or it can't be read. */
    public static MediaInfo probe(String path, boolean withAudio) {
        if (path == null || !new File(path).isFile()) return null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            MediaInfo info = new MediaInfo();
            info.width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0;
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
