package com.yy.bi.videoeditor.util

import com.ycloud.api.process.FfmpegProcessor
import com.ycloud.api.process.IMediaListener

/** The editor's ffmpeg jobs, one at a time, on the media SDK's command runner. */
class FfmpegHelper {
    private val processor = FfmpegProcessor()

    fun setMediaListener(listener: IMediaListener?) = processor.setMediaListener(listener)

    /** Takes a frame every [intervalSec] seconds of [videoPath] into [outputDir] (001.png, 002.png ...); blocks until done. */
    fun extractFrames(videoPath: String?, intervalSec: Float, outputDir: String): Boolean =
        processor.executeCmd("-i \"$videoPath\" -vf fps=${1f / intervalSec} -y \"$outputDir/%03d.png\"")

    fun release() = processor.release()
}
