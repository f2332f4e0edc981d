// Stand-in for the ycloud media SDK (YY, native, not served): a video exporter. It renders no
// effect: an export writes the output file from the source file on a worker thread, with progress.
package com.ycloud.api.process;

import android.content.Context;

import com.ycloud.gpuimagefilter.filter.VideoFilterChain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoExporter {
    private final String sourcePath;
    private final String outputPath;
    private final VideoFilterChain filterChain = new VideoFilterChain();
    private ExportListener listener;
    private volatile boolean stopped;
    private int frameRate;
    private float quality;
    private float effectScale = 1f;

    public VideoExporter(Context context, String sourcePath, String outputPath, Object config) {
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
    }

    public VideoFilterChain getFilterChain() {
        return filterChain;
    }

    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public void setEffectScale(float scale) {
        this.effectScale = scale;
    }

    public void start() {
        stopped = false;
        new Thread(this::export, "ycloud-export").start();
    }

    private void export() {
        ExportListener l = listener;
        File in = new File(sourcePath);
        File out = new File(outputPath);
        if (!in.isFile()) {
            if (l != null) l.onError(-1, "no source " + sourcePath);
            return;
        }
        double total = Math.max(in.length(), 1);
        try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            long done = 0;
            for (int n; (n = input.read(buf)) > 0; ) {
                if (stopped) return;
                output.write(buf, 0, n);
                done += n;
                if (l != null) l.onProgress((float) (done / total));
            }
        } catch (Exception e) {
            out.delete();
            if (l != null && !stopped) l.onError(-2, String.valueOf(e));
            return;
        }
        if (l != null && !stopped) l.onEnd();
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        listener = null;
    }
}
