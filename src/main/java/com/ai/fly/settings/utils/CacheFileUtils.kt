package com.ai.fly.settings.utils

import java.io.File
import java.util.Locale

/** Size, deletion and size text of the cache directories that the settings' clear-cache entry handles. */
object CacheFileUtils {

    /** Deletes the directory with everything under it. */
    @JvmStatic
    fun deleteDir(dir: File): Boolean = dir.deleteRecursively()

    /** Bytes of the files under the path; 0 when it is absent. */
    @JvmStatic
    fun getDirSize(path: String): Long = File(path).walkTopDown().filter { it.isFile }.sumOf { it.length() }

    /** The size in megabytes as the settings show it, such as "1.5M"; "0M" for none. */
    @JvmStatic
    fun formatSize(size: Long): String =
        if (size <= 0) "0M" else String.format(Locale.US, "%.1fM", size / (1024.0 * 1024.0))
}
