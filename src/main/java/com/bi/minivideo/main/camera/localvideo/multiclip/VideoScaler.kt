package com.bi.minivideo.main.camera.localvideo.multiclip

/** Scales a picked video for the multi-clip picker; ScaleVideoListener releases it when the job ends. */
interface VideoScaler {
    fun release()
}
