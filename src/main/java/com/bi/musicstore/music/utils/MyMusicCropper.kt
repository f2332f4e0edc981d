package com.bi.musicstore.music.utils

import com.ycloud.api.process.AudioFileProcessor
import com.ycloud.api.process.IMediaListener

/**
 * Crops a span of a music file into a WAV on a worker thread, telling the listener its progress,
 * end or error. A cancelled crop reports nothing.
 */
class MyMusicCropper {

    @Volatile
    private var listener: IMediaListener? = null

    @Volatile
    private var cancelled = false

    fun setMediaListener(listener: IMediaListener?) {
        this.listener = listener
    }

    /** @param startS start of the span in seconds; @param durationS its length in seconds */
    fun startCrop(path: String?, startS: Int, durationS: Int, outPath: String) {
        cancelled = false
        Thread({
            try {
                requireNotNull(path) { "no music path" }
                AudioFileProcessor.crop(path, outPath, startS * 1000L, durationS * 1000L)
                if (!cancelled) {
                    listener?.onProgress(1f)
                    listener?.onEnd()
                }
            } catch (e: Exception) {
                if (!cancelled) listener?.onError(-1, e.message)
            }
        }, "music-cropper").start()
    }

    fun cancel() {
        cancelled = true
    }

    fun release() {
        listener = null
    }
}
