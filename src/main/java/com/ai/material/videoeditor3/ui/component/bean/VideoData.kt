package com.ai.material.videoeditor3.ui.component.bean

import android.graphics.Rect
import com.yy.bi.videoeditor.mediapicker.VideoCropResult
import java.io.Serializable

/**
 * A picked video or image of a video input: its file, the span used (ms), its source and output
 * sizes and the crop area in the source.
 */
class VideoData(
    val filepath: String,
    val isVideo: Boolean,
    width: Int = 0,
    height: Int = 0,
    startTime: Long = 0L,
    duration: Long = 0L
) : Serializable {
    var startTimeMs: Long = startTime
    var endTimeMs: Long = startTime + duration
    var srcWidth: Int = width
    var srcHeight: Int = height
    var outputWidth: Int = width
    var outputHeight: Int = height
    var clipRect: ClipRect? = null

    /** A crop area in source pixels. */
    class ClipRect(val left: Int, val top: Int, val right: Int, val bottom: Int) : Serializable {
        fun toRect() = Rect(left, top, right, bottom)
    }

    companion object {
        /** The cropper's output: the whole cropped clip. */
        @JvmStatic
        fun fromResult(result: VideoCropResult) = VideoData(result.outputPath, true, duration = result.durationMs)

        @JvmStatic
        fun from(result: VideoCropResult) = fromResult(result)
    }
}
