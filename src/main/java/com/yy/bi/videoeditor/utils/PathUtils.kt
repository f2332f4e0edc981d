package com.yy.bi.videoeditor.utils

import java.io.File

object PathUtils {
    /** [path] without "." and ".." steps or doubled separators, e.g. "./a//b.mp4" gives "a/b.mp4". */
    @JvmStatic
    fun normalize(path: String?): String = path?.let { File(it).normalize().path }.orEmpty()
}
