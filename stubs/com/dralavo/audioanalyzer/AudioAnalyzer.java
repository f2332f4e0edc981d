// Stand-in for the maker's beat analyzer (native, not served): it reads 16-bit PCM WAV files only
// and reports the times (s) where the sound's energy jumps (a simple onset detector); other files
// are reported as failed. The answer comes on a worker thread.
package com.dralavo.audioanalyzer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;

public final class AudioAnalyzer {
    public interface AnalyzeListener {
        void onSegmentsReady(ArrayList<Float> timeSegments);

        void onFailed(String msg);
    }

    private AudioAnalyzer() {
    }

    public static void analyze(String path, AnalyzeListener listener) {
        new Thread(() -> {
            try {
                listener.onSegmentsReady(onsets(new File(path)));
            } catch (Exception e) {
                listener.onFailed(e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }, "audio-analyzer").start();
    }

    private static ArrayList<Float> onsets(File file) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (b.remaining() < 44 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) throw new IOException("not a WAV file");
        int channels = 0, rate = 0, bits = 0, pos = 12;
        while (pos + 8 <= b.limit()) {
            int id = b.getInt(pos), size = b.getInt(pos + 4);
            if (id == 0x20746d66) {
                channels = b.getShort(pos + 10);
                rate = b.getInt(pos + 12);
                bits = b.getShort(pos + 22);
            } else if (id == 0x61746164) {
                if (bits != 16 || channels <= 0 || rate <= 0) throw new IOException("not 16-bit PCM");
                return detect(b, pos + 8, Math.min(size, b.limit() - pos - 8), channels, rate);
            }
            pos += 8 + size + (size & 1);
        }
        throw new IOException("no audio data");
    }

    private static ArrayList<Float> detect(ByteBuffer b, int start, int size, int channels, int rate) {
        int window = Math.max(rate / 20, 1);
        int frames = size / (2 * channels);
        ArrayList<Float> result = new ArrayList<>();
        double previous = 0;
        float lastOnset = -1;
        for (int f = 0; f + window <= frames; f += window) {
            double energy = 0;
            for (int i = 0; i < window; i++) {
                double s = b.getShort(start + (f + i) * 2 * channels) / 32768.0;
                energy += s * s;
            }
            energy /= window;
            float time = (float) f / rate;
            if (energy > 0.01 && energy > previous * 2 && time - lastOnset >= 0.25f) {
                result.add(time);
                lastOnset = time;
            }
            previous = energy;
        }
        return result;
    }
}
