/*
 * Static helpers for the music store: duration text, file paths under one cache root, highlighting
 * of search matches and a shared fast-click check. Paths start at musicStoreDir. getRootDir adds a
 * subfolder and creates it, and getDownloadDir adds a file and creates it, so callers get a path
 * that exists on disk. The fast-click check keeps a single timestamp in this object, shared by
 * every caller.
 */
package com.bi.musicstore.music.utils

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import java.io.File
import java.io.IOException
import java.util.regex.Pattern
import tv.athena.util.RuntimeInfo
import tv.athena.util.StringUtils2

object MusicStoreUtils {
    private val appContext = RuntimeInfo.getAppContext()

    @JvmStatic
    fun formatTimeText(duration: Long): String {
        val minute = 60L
        val min = duration / minute
        // Example: 125 gives min = 2 and second = 125 % 120 = 5. Below 60, min is 0 and second is
        // the duration itself.
        val second = if (min > 0) duration % (minute * min) else duration
        return appContext.getString(R.string.music_store_duration, min, second)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun getDownloadDir(dirName: String, fileName: String): String {
        // An empty name falls back to a "download" subfolder.
        val dir = if (StringUtils2.isEmpty(dirName)) "download" else dirName
        val file = File(getRootDir(dir) + File.separator + fileName)
        // Creates an empty file so the returned path exists and leaves an existing file as it is.
        // An I/O failure throws IOException to the caller.
        if (!file.exists()) {
            file.createNewFile()
        }
        return file.absolutePath
    }

    @JvmStatic
    val musicStoreDir: String
        get() {
            // If launchOption or its cacheDir is null, or reading them throws, it falls back to a
            // private app directory named musicstore.
            var dir: File? =
                try {
                    MSServices.launchOption?.cacheDir
                } catch (e: Exception) {
                    null
                }
            if (dir == null) {
                dir = appContext.getDir("musicstore", Context.MODE_PRIVATE)
            }
            return dir!!.absolutePath
        }

    private fun getRootDir(dirName: String?): String {
        var path = musicStoreDir
        if (!StringUtils2.isEmpty(dirName)) {
            path += File.separator + dirName
        }
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        return path
    }

    /**
     * If creating the file fails, it returns a path in the app cache directory without creating
     * that file.
     */
    fun getCropOutputPath(): String = try {
        getDownloadDir("musicstore", "template_clip.wav")
    } catch (e: IOException) {
        e.printStackTrace()
        File(RuntimeInfo.getAppContext().cacheDir, "template_clip.wav").absolutePath
    }

    fun getHighlightText(text: String?, searchText: String?): SpannableString? {
        return getHighlightText(text, searchText, Color.parseColor("#FFFFBC00"))
    }

    fun getHighlightText(text: String?, searchText: String?, color: Int): SpannableString? {
        // Null or empty text becomes "", so the span object always wraps a string.
        var tmpText = text
        if (TextUtils.isEmpty(text)) {
            tmpText = ""
        }
        val spannableStringBuilder = SpannableString(tmpText)
        try {
            // searchText is compiled as a case-insensitive regex. A null searchText or an invalid
            // pattern is caught, and the text comes back without highlights.
            val p = Pattern.compile(searchText!!, Pattern.CASE_INSENSITIVE)
            val m = p.matcher(spannableStringBuilder)
            while (m.find()) {
                val start = m.start()
                val end = m.end()
                val foregroundColorSpan = ForegroundColorSpan(color)
                spannableStringBuilder.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return spannableStringBuilder
    }

    /** 上次点击的时间 */
    private var lastFastClickTime: Long = 0

    /**
     * 是否快速点击
     *
     * @param spaceTime 判断快速点击的间隔时间
     * @return true 为快速点击
     */
    @OptIn(ExperimentalStdlibApi::class)
    @JvmOverloads
    fun isFastClick(spaceTime: Long = 500L): Boolean {
        val time = System.currentTimeMillis()
        val timeD = time - lastFastClickTime
        lastFastClickTime = time
        // A gap of 0 ms, or of spaceTime or more, returns false. Calls 300 ms apart with the
        // default 500 return true. The timestamp updates on every call, so a run of rapid calls
        // keeps returning true.
        return timeD in 1..<spaceTime
    }
}
