// Stand-in for the ycloud media SDK's ffmpeg command runner (native, not served): the file work of a run, no decoding.
package com.ycloud.api.process;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an ffmpeg command line: it takes the command's input file ("-i") and writes the output file
 * (the quoted path after "-y") as a copy of it, reporting progress and the end, or an error when the
 * input is missing. The commands it ran are kept, as the SDK's log does.
 */
public class FfmpegProcessor {

    private static final List<String> EXECUTED = Collections.synchronizedList(new ArrayList<>());
    private static final Pattern INPUT = Pattern.compile("-i \"([^\"]*)\"");
    private static final Pattern OUTPUT = Pattern.compile("-y \"([^\"]*)\"");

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
