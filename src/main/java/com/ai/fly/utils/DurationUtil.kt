package com.ai.fly.utils

import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DurationUtil {
    /** The app's folder in the gallery (DCIM/MvBit/), with the separator at its end. */
    @JvmStatic
    fun getOutputDir(): String =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MvBit").absolutePath + File.separator

    /** A new video name from the time: MvBit_yyyyMMdd_HHmmss_SSS.mp4. */
    @JvmStatic
    fun createFileName(): String = "MvBit_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date()) + ".mp4"

    /** A span of milliseconds as seconds with one decimal, such as "2.5s". */
    @JvmStatic
    fun formatDuration(millis: Long): String = String.format(Locale.US, "%.1fs", millis / 1000.0)
}
