// Stand-in for the SkyMedia engine: a timeline of clips and effects. It keeps the state the app
// sets and reads; an export writes the output file from the timeline's first clip (no rendering).
package com.yy.skymedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SkyTimeline {
    /** Absolute paths of the clips, in order. */
    public final List<String> clips = new ArrayList<>();
    final List<SkyEffect> effectList = new ArrayList<>();
    /** Length in seconds. */
    public double duration;
    public SkyVideoParams videoParams;
    public SkyAudioParams audioParams;

    public double getDuration() {
        return duration;
    }

    public SkyVideoParams getVideoParams() {
        return videoParams;
    }

    public SkyAudioParams getAudioParams() {
        return audioParams;
    }

    /** The effects now on the timeline. */
    public List<SkyEffect> getEffects() {
        return new ArrayList<>(effectList);
    }

    public SkyEffect addEffect(SkyEffectDescriptor descriptor) {
        if (descriptor == null || descriptor.effectClassName == null) return null;
        SkyEffect effect = new SkyEffect(this, descriptor);
        effectList.add(effect);
        return effect;
    }

    /** Writes [path] from the first clip on a worker thread, reporting progress by chunk; the callback may cancel. */
    public void exportVideoAsync(String path, SkyEncodingParams params, SkyEncodingCallback callback) {
        new Thread(() -> {
            File out = new File(path);
            if (clips.isEmpty() || !new File(clips.get(0)).isFile()) {
                callback.onError(SkyErrorCode.IO);
                return;
            }
            File in = new File(clips.get(0));
            double total = Math.max(in.length(), 1);
            try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                long done = 0;
                for (int n; (n = input.read(buf)) > 0; ) {
                    if (callback.shouldBeCancelled()) {
                        output.close();
                        out.delete();
                        callback.onError(SkyErrorCode.Cancel);
                        return;
                    }
                    output.write(buf, 0, n);
                    done += n;
                    callback.onProgress(done, total);
                }
            } catch (Exception e) {
                out.delete();
                callback.onError(SkyErrorCode.IO);
                return;
            }
            callback.onFinish();
        }, "sky-export").start();
    }
}
