// Stand-in for the ycloud media SDK (not served): extracts the audio of a video into a WAV file.
package com.ycloud.api.process;

/** Runs the extraction on a worker thread and reports through the listener, as the SDK does. */
public class IVideoExtractorImp {
    private IMediaListener listener;

    public void setMediaListener(IMediaListener listener) {
        this.listener = listener;
    }

    public void extract(final String videoPath, final String outAudioPath) {
        new Thread(() -> {
            IMediaListener l = listener;
            try {
                AudioFileProcessor.extract(videoPath, outAudioPath);
                if (l != null) {
                    l.onProgress(1f);
                    l.onEnd();
                }
            } catch (Exception e) {
                if (l != null) {
                    l.onError(-1, e.getMessage());
                }
            }
        }, "video-extractor").start();
    }
}
