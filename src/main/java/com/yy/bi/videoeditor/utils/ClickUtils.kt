package com.yy.bi.videoeditor.utils

import android.os.SystemClock

object ClickUtils {
    private var lastClick = 0L

    /** Whether a click comes less than [intervalMs] after the last one taken. */
    @JvmStatic
    fun isFastClick(intervalMs: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < intervalMs) return true
        lastClick = now
        return false
    }
}
