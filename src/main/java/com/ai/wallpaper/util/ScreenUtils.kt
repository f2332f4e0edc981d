package com.ai.wallpaper.util

import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager

/** Lock and screen state, read through the context that WallpaperUtils holds. */
object ScreenUtils {
    @JvmStatic
    fun isLocked(): Boolean {
        val keyguard = WallpaperUtils.context?.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        return keyguard?.isKeyguardLocked ?: false
    }

    /** Unlocked and the screen on. */
    @JvmStatic
    fun isUnlocked(): Boolean {
        val power = WallpaperUtils.context?.getSystemService(Context.POWER_SERVICE) as? PowerManager
        return !isLocked() && (power?.isInteractive ?: true)
    }
}
