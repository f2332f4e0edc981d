/*
 * Static file helpers: text is written after its parent folders are made, and the deletes and
 * folder and file checks answer false for null.
 */
package com.yy.bi.videoeditor.utils

import java.io.File

/** The editor's file helpers. */
object FileUtils {
    @JvmStatic
    fun writeText(path: String, text: String) {
        File(path).apply { parentFile?.mkdirs() }.writeText(text)
    }

    /**
     * A file that is already missing counts as deleted and gives true; a null file gives false.
     */
    @JvmStatic
    fun deleteFile(file: File?): Boolean = file?.let { !it.exists() || it.deleteRecursively() } ?: false

    @JvmStatic
    fun deleteFile(path: String?): Boolean = deleteFile(path?.let { File(it) })

    @JvmStatic
    fun ensureDirectory(dir: File?): Boolean = dir != null && (dir.isDirectory || dir.mkdirs())

    /** A file that exists and holds something. */
    @JvmStatic
    fun isValidFile(file: File?): Boolean = file != null && file.isFile && file.length() > 0
}
