// Stand-in for the SkyMedia engine: a timeline of clips and effects. It keeps the state the app
// sets and reads (loaded from and saved to its JSON form); an export writes the output file from
// the timeline's first clip (no rendering); no frame is played or drawn.
package com.yy.skymedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkyTimeline {
    /** The clips, in order (absolute paths). */
    public final List<SkyClip> clips = new ArrayList<>();
    final List<SkyEffect> effectList = new ArrayList<>();
    final List<SkyTrack> trackList = new ArrayList<>();
    /** Length in seconds. */
    public double duration;
    public double audioDuration;
    /** Where the player stands, in seconds. */
    public double currentTime;

    /**
     * A timeline from its JSON form: {width, height, frameRate, duration (ms), clips [{name, path}],
     * effects [{name, path}]}; relative paths are taken under [basePath].
     */
    public static SkyTimeline fromJson(String json, String basePath) throws JSONException {
        JSONObject o = new JSONObject(json);
        SkyTimeline t = new SkyTimeline();
        t.videoParams = new SkyVideoParams();
        t.videoParams.width = o.optInt("width");
        t.videoParams.height = o.optInt("height");
        t.videoParams.frameRate = o.optDouble("frameRate", 30);
        t.duration = o.optDouble("duration") / 1000.0;
        t.audioDuration = t.duration;
        JSONArray clips = o.optJSONArray("clips");
        for (int i = 0; clips != null && i < clips.length(); i++) {
            JSONObject c = clips.getJSONObject(i);
            SkyClip clip = new SkyClip();
            clip.name = c.optString("name");
            clip.path = resolve(basePath, c.optString("path", clip.name));
            t.clips.add(clip);
        }
        JSONArray effects = o.optJSONArray("effects");
        for (int i = 0; effects != null && i < effects.length(); i++) {
            JSONObject e = effects.getJSONObject(i);
            SkyEffectDescriptor d = new SkyEffectDescriptor();
            d.effectClassName = e.optString("className", SkyApi.OrangeEffectClassName);
            d.params = new HashMap<>();
            d.params.put("effectPath", resolve(basePath, e.optString("path")));
            t.addEffect(d).name = e.optString("name");
        }
        return t;
    }

    private static String resolve(String basePath, String path) {
        if (path == null || path.isEmpty() || new File(path).isAbsolute() || basePath == null) return path;
        return new File(basePath, path).getAbsolutePath();
    }

    private static String relative(String basePath, String path) {
        if (basePath == null || path == null) return path;
        String base = new File(basePath).getAbsolutePath() + File.separator;
        return path.startsWith(base) ? path.substring(base.length()) : path;
    }

    /** The JSON form, paths under [basePath] written relative to it. */
    public String saveToJson(String basePath) {
        try {
            JSONObject o = new JSONObject();
            if (videoParams != null) {
                o.put("width", videoParams.width).put("height", videoParams.height).put("frameRate", videoParams.frameRate);
            }
            o.put("duration", Math.round(duration * 1000));
            JSONArray clipArray = new JSONArray();
            for (SkyClip c : clips) clipArray.put(new JSONObject().put("name", c.name).put("path", relative(basePath, c.path)));
            o.put("clips", clipArray);
            JSONArray effectArray = new JSONArray();
            for (SkyEffect e : effectList) {
                effectArray.put(new JSONObject().put("name", e.name).put("className", e.effectClassName)
                        .put("path", relative(basePath, (String) e.params.get("effectPath"))));
            }
            o.put("effects", effectArray);
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String saveToJson() {
        return saveToJson(null);
    }

    public double getVideoDuration() {
        return duration;
    }

    public double getAudioDuration() {
        return audioDuration;
    }

    public double getCurrentTime() {
        return currentTime;
    }

    public SkyTrack[] getTracks() {
        return trackList.toArray(new SkyTrack[0]);
    }

    public int numberOfTracks() {
        return trackList.size();
    }

    public SkyVideoTrack appendVideoTrack() {
        SkyVideoTrack track = new SkyVideoTrack();
        trackList.add(track);
        return track;
    }

    public SkyAudioTrack appendAudioTrack() {
        SkyAudioTrack track = new SkyAudioTrack();
        trackList.add(track);
        return track;
    }

    public void removeTrack(SkyTrack track) {
        trackList.remove(track);
    }

    public SkyTrack findTrackByName(String name) {
        for (SkyTrack t : trackList) if (name.equals(t.name)) return t;
        return null;
    }

    /** The track, clip or effect of that name, or null. */
    public SkyObject findObjectByName(String name) {
        SkyTrack track = findTrackByName(name);
        if (track != null) return track;
        for (SkyClip c : clips) if (name.equals(c.name)) return c;
        for (SkyEffect e : effectList) if (name.equals(e.name)) return e;
        return null;
    }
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

    /** The effects that the last export started with (a real export renders them into the video). */
    public List<SkyEffect> exportedEffects = new ArrayList<>();

    /** Writes [path] from the first clip on a worker thread, reporting progress by chunk; the callback may cancel. */
    public void exportVideoAsync(String path, SkyEncodingParams params, SkyEncodingCallback callback) {
        exportedEffects = getEffects();
        new Thread(() -> {
            File out = new File(path);
            if (clips.isEmpty() || clips.get(0).path == null || !new File(clips.get(0).path).isFile()) {
                callback.onError(SkyErrorCode.IO);
                return;
            }
            File in = new File(clips.get(0).path);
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
