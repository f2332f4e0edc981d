package com.dralavo.davinci.util

import android.content.Context
import java.io.File

/** The editor's cache folders, all under the app's cache dir in "davinci" (temp is cleared on each fresh start). */
object CachePaths {

    private fun dir(context: Context, name: String): File =
        File(File(context.cacheDir, "davinci"), name).apply { mkdirs() }

    fun getCachePath(context: Context): String = dir(context, "temp").absolutePath

    fun getTempCachePath(context: Context): String = dir(context, "temp").absolutePath

    fun getBitmapCachePath(context: Context): String = dir(context, "bitmap").absolutePath

    fun getImageCacheDir(context: Context): File = dir(context, "temp/images")

    /** A new file for an exported picture. */
    fun getResultImagePath(context: Context): String =
        File(dir(context, "result"), "davinci_${System.currentTimeMillis()}.png").absolutePath
}
