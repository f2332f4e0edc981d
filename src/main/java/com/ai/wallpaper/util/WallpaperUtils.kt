package com.ai.wallpaper.util

import android.content.Context

/** Holds the application context that the wallpaper's settings and screen checks read. */
object WallpaperUtils {
    @JvmStatic
    var context: Context? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
