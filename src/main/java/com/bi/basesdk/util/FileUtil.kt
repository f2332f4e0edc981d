package com.bi.basesdk.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** File helpers. */
object FileUtil {

    /** Writes the bytes to the file, appended or in its place, making its directory first if asked; false on failure. */
    @JvmStatic
    fun writeBytes(file: File, bytes: ByteArray, append: Boolean, makeDirs: Boolean): Boolean = try {
        if (makeDirs) file.parentFile?.mkdirs()
        FileOutputStream(file, append).use { it.write(bytes) }
        true
    } catch (e: IOException) {
        false
    }
}
