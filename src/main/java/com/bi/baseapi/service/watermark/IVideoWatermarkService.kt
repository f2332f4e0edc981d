package com.bi.baseapi.service.watermark

import java.io.File

/** Exports a copy of a video with the app's watermark for Instagram. */
interface IVideoWatermarkService {

    interface Listener {
        fun onSuccess(file: File)
        fun onError(tr: Throwable)
        fun onProgress(progress: Int)
    }

    /** Sets the video to export: the original (or null) and the marked video, with its length in ms (0 to probe). */
    fun init(originalVideo: File?, markedVideo: File?, durationMillis: Int)

    fun addListener(listener: Listener?)

    fun removeListener(listener: Listener?)

    /** Exports the marked copy, showing the user id when there is one. */
    fun exportInsMarkedVideo(uid: String)

    fun getInsMarkedVideoFile(): File?

    fun cancel()

    /** Copies the video into the gallery. */
    fun copy2DCIM(videoFile: File)
}
