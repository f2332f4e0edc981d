package com.yy.bi.videoeditor.utils

object PickerUtils {
    /** Whether [path] is a web address rather than a file on the device. */
    @JvmStatic
    fun isNetworkPath(path: String?): Boolean =
        path != null && (path.startsWith("http://", true) || path.startsWith("https://", true))

    /** The media kind an image input picks by default (1: images). */
    @JvmStatic
    fun defaultMediaType(): Int = 1
}
