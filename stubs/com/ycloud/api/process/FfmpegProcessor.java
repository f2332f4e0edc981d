// Stand-in for the ycloud media SDK's ffmpeg command runner (native, not served): the file work of a run; frames come from the platform's metadata reader.
package com.ycloud.api.process;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an ffmpeg command line: it takes the command's input file ("-i") and writes the output file
 * (the quoted path after "-y") as a copy of it, reporting progress and the end, or an error when the
 * input is missing. A frame extraction ("-vf fps=N" into a numbered pattern such as "%03d.png") writes
 * a PNG every 1/N s of the input, read by the platform's metadata reader. The commands it ran are
 * kept, as the SDK's log does.
 */
public class FfmpegProcessor {

    private static final List<String> EXECUTED = Collections.synchronizedList(new ArrayList<>());
    private static final Pattern INPUT = Pattern.compile("-i \"([^\"]*)\"");
    private static final Pattern OUTPUT = Pattern.compile("-y \"([^\"]*)\"");
    private static final Pattern FPS = Pattern.compile("-vf fps=([0-9.]+)");

    private IMediaListener listener;
    private volatile boolean canceled;

    public void setMediaListener(IMediaListener listener) {
        this.listener = listener;
    }

    /** Runs the command on the calling thread; false when it fails. */
    public boolean executeCmd(String cmd) {
        EXECUTED.add(cmd);
        canceled = false;
        Matcher in = INPUT.matcher(cmd);
        Matcher out = OUTPUT.matcher(cmd);
        File input = in.find() ? new File(in.group(1)) : null;
        if (input == null || !input.isFile() || !out.find()) {
            if (listener != null) listener.onError(-1, "no input file in: " + cmd);
            return false;
        }
        File output = new File(out.group(1));
        Matcher fps = FPS.matcher(cmd);
        if (fps.find()) return frames(input, out.group(1), Float.parseFloat(fps.group(1)));
        long total = Math.max(1, input.length());
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream is = new FileInputStream(input); OutputStream os = new FileOutputStream(output)) {
            int n;
            while ((n = is.read(buffer)) != -1) {
                if (canceled) {
                    if (listener != null) listener.onError(-2, "canceled");
                    return false;
                }
                os.write(buffer, 0, n);
                done += n;
                if (listener != null) listener.onProgress(done * 100f / total);
            }
        } catch (IOException e) {
            if (listener != null) listener.onError(-3, String.valueOf(e));
            return false;
        }
        if (listener != null) listener.onEnd();
        return true;
    }

    private boolean frames(File input, String pattern, float fps) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(input.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationUs = duration == null ? 0 : Long.parseLong(duration.trim()) * 1000;
            long stepUs = Math.max(1, Math.round(1_000_000 / fps));
            int n = 0;
            for (long t = 0; t < durationUs && !canceled; t += stepUs) {
                Bitmap frame = retriever.getFrameAtTime(t, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame == null) continue;
                try (OutputStream os = new FileOutputStream(String.format(Locale.US, pattern, ++n))) {
                    frame.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                if (listener != null) listener.onProgress(t * 100f / durationUs);
            }
            if (canceled || n == 0) {
                if (listener != null) listener.onError(canceled ? -2 : -1, canceled ? "canceled" : "no frame in: " + input);
                return false;
            }
        } catch (RuntimeException | IOException e) {
            if (listener != null) listener.onError(-3, String.valueOf(e));
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (listener != null) listener.onEnd();
        return true;
    }

    public void cancel() {
        canceled = true;
    }

    public void release() {
        listener = null;
    }

    /** The commands run so far in this process. */
    public static List<String> executed() {
        return new ArrayList<>(EXECUTED);
    }
}
