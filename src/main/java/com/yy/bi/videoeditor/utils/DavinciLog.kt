package com.yy.bi.videoeditor.utils

import java.io.File

/** File helpers of the image handlers: copy, size, write, delete. */
object DavinciLog {
    @JvmStatic
    fun writeText(path: String, text: String) = FileUtils.writeText(path, text)

    @JvmStatic
    fun copyFile(src: File, dst: File): Boolean {
        src.copyTo(dst, true)
        return true
    }

    @JvmStatic
    fun copyFileByPath(srcPath: String, dstPath: String): Boolean = copyFile(File(srcPath), File(dstPath))

    /** Size in bytes; 0 for a missing file. */
    @JvmStatic
    fun getFileSize(path: String?): Long = path?.let { File(it).length() } ?: 0

    @JvmStatic
    fun deleteFile(file: File?): Boolean = FileUtils.deleteFile(file)
}
