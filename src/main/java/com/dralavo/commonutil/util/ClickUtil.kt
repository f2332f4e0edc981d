package com.dralavo.commonutil.util

import android.os.SystemClock
import android.view.View

/** Drops a second click on the same view within [INTERVAL_MS]. */
object ClickUtil {
    private const val INTERVAL_MS = 500L
    private var lastView: Int = 0
    private var lastTime = 0L

    @JvmStatic
    fun isFastClick(view: View): Boolean {
        val now = SystemClock.elapsedRealtime()
        val fast = view.id == lastView && now - lastTime < INTERVAL_MS
        lastView = view.id
        lastTime = now
        return fast
    }
}
