package com.yy.bi.videoeditor.interfaces

/** Starts and pauses an editor's preview. */
interface PreviewControl {
    fun playPreview()
    fun pausePreview()
}
