/*
 * Declares the wallpaper contract that WallpaperService$$AxisBinder resolves to a video wallpaper
 * implementation.
 */
package com.ai.wallpaper

import android.content.Context

import androidx.annotation.Keep

@Keep
interface WallpaperService {

    fun init(context: Context)

    fun setVideoWallpaper(context: Context, path: String)

    fun setVideoWallpaper(context: Context, path: String, volumeRate: Float)

    fun getVideoOptionWH(bmW: Int, bmH: Int): Array<Int>
}
