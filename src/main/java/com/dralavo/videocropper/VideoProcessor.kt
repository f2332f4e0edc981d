package com.dralavo.videocropper

import com.ycloud.api.process.FfmpegProcessor
import com.ycloud.api.process.IMediaListener

/** Runs the cropper's ffmpeg commands, one at a time, on the media SDK's command runner. */
class VideoProcessor {
    private val processor = FfmpegProcessor()

    fun setMediaListener(listener: IMediaListener?) = processor.setMediaListener(listener)

    /** Blocks until the command has run; false when it failed. */
    fun execute(cmd: String): Boolean = processor.executeCmd(cmd)

    fun cancel() = processor.cancel()

    fun release() = processor.release()
}
