package com.yy.bi.videoeditor.utils

import java.io.File

object FileUtil {
    /** Copies [from] (a file or a folder) over [to]. */
    @JvmStatic
    fun copy(from: File, to: File): Boolean = from.copyRecursively(to, true)
}
