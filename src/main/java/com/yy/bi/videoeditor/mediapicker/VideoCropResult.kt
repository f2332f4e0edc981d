package com.yy.bi.videoeditor.mediapicker

/** A cropped video: its file and its duration (ms). */
class VideoCropResult(val outputPath: String, val durationMs: Long)
