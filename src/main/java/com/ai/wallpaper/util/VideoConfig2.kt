package com.ai.wallpaper.util

import android.content.Context
import com.ai.wallpaper.EBSetWallpaperAgain
import org.greenrobot.eventbus.EventBus

/** The chosen wallpaper video and its play settings, kept in the wallpaper's preferences. */
object VideoConfig2 {
    private const val PREFS = "video_wallpaper"
    private const val KEY_PATH = "video_path"
    private const val KEY_VOLUME = "volume"
    private const val KEY_SINGLE_LOOP = "single_loop"

    private fun prefs() = WallpaperUtils.context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The wallpaper plays muted unless a volume is chosen. */
    @JvmStatic
    fun getDefaultScale(): Float = 0f

    @JvmStatic
    fun getVideoPath(): String? = prefs()?.getString(KEY_PATH, null)

    @JvmStatic
    fun getVolume(): Float = prefs()?.getFloat(KEY_VOLUME, getDefaultScale()) ?: getDefaultScale()

    @JvmStatic
    fun isSingleLoop(): Boolean = prefs()?.getBoolean(KEY_SINGLE_LOOP, false) ?: false

    /** Keeps the video and its volume, then asks the wallpaper (or the main screen) to play it. */
    @JvmStatic
    fun setVideoWallpaper(context: Context, path: String, volume: Float) {
        WallpaperUtils.init(context)
        prefs()?.edit()?.putString(KEY_PATH, path)?.putFloat(KEY_VOLUME, volume.coerceIn(0f, 1f))?.apply()
        EventBus.getDefault().post(EBSetWallpaperAgain())
    }
}
