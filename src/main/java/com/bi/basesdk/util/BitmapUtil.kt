package com.bi.basesdk.util

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtil {
    /** Writes the bitmap to path in the format and quality; false when it could not be written. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, path: String, format: Bitmap.CompressFormat, quality: Int): Boolean = try {
        File(path).parentFile?.mkdirs()
        FileOutputStream(path).use { bitmap.compress(format, quality, it) }
    } catch (e: IOException) {
        false
    }
}
