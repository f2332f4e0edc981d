// Stand-in for the ycloud media SDK (not served): the file work of its audio crop and audio extraction.
package com.ycloud.api.process;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Writes 16-bit PCM WAV files: a span of a WAV, or the decoded audio track of a media file. */
public final class AudioFileProcessor {

    private AudioFileProcessor() {
    }

    /** Writes the span [startMs, startMs + durationMs) of the input (WAV read directly, else decoded) as a WAV. */
    public static void crop(String input, String output, long startMs, long durationMs) throws IOException {
        Pcm pcm = isWav(input) ? readWav(input) : decode(input);
        int frame = pcm.channels * 2;
        long from = Math.min(pcm.data.length / frame, startMs * pcm.rate / 1000) * frame;
        long to = durationMs <= 0 ? pcm.data.length
                : Math.min(pcm.data.length / frame, (startMs + durationMs) * pcm.rate / 1000) * frame;
        if (to <= from) {
            throw new IOException("empty span " + startMs + "+" + durationMs + " ms of " + input);
        }
        writeWav(output, pcm, (int) from, (int) (to - from));
    }

    /** Writes the audio track of a media file as a WAV. */
    public static void extract(String input, String output) throws IOException {
        Pcm pcm = isWav(input) ? readWav(input) : decode(input);
        writeWav(output, pcm, 0, pcm.data.length);
    }

    private static final class Pcm {
        int rate;
        int channels;
        byte[] data;
    }

    private static boolean isWav(String path) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            byte[] head = new byte[12];
            return f.read(head) == 12 && new String(head, 0, 4, "US-ASCII").equals("RIFF")
                    && new String(head, 8, 4, "US-ASCII").equals("WAVE");
        }
    }

    private static Pcm readWav(String path) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            byte[] all = new byte[(int) f.length()];
            f.readFully(all);
            ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
            Pcm pcm = new Pcm();
            int pos = 12;
            while (pos + 8 <= all.length) {
                String id = new String(all, pos, 4, "US-ASCII");
                int size = b.getInt(pos + 4);
                if (id.equals("fmt ")) {
                    if (b.getShort(pos + 8) != 1 || b.getShort(pos + 22) != 16) {
                        throw new IOException("not 16-bit PCM: " + path);
                    }
                    pcm.channels = b.getShort(pos + 10);
                    pcm.rate = b.getInt(pos + 12);
                } else if (id.equals("data")) {
                    int len = Math.min(size, all.length - pos - 8);
                    pcm.data = new byte[len];
                    System.arraycopy(all, pos + 8, pcm.data, 0, len);
                }
                pos += 8 + size + (size & 1);
            }
            if (pcm.data == null || pcm.rate == 0) {
                throw new IOException("bad WAV: " + path);
            }
            return pcm;
        }
    }

    private static Pcm decode(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("no audio track: " + path);
            }
            Pcm pcm = new Pcm();
            pcm.rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            pcm.channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    ByteBuffer buf = codec.getOutputBuffer(outIndex);
                    byte[] chunk = new byte[info.size];
                    buf.position(info.offset);
                    buf.get(chunk);
                    out.write(chunk);
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            pcm.data = out.toByteArray();
            return pcm;
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    private static void writeWav(String path, Pcm pcm, int offset, int length) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes("US-ASCII")).putInt(36 + length).put("WAVE".getBytes("US-ASCII"));
        h.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) pcm.channels);
        h.putInt(pcm.rate).putInt(pcm.rate * pcm.channels * 2).putShort((short) (pcm.channels * 2)).putShort((short) 16);
        h.put("data".getBytes("US-ASCII")).putInt(length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(h.array());
            out.write(pcm.data, offset, length);
        }
    }
}
