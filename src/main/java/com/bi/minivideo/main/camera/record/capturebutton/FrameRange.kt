package com.bi.minivideo.main.camera.record.capturebutton

/** A span of the capture button's key frames: the first frame and how many follow from it. */
data class FrameRange(val location: Int, val range: Int)
