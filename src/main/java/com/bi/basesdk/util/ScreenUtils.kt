/*
 * Keeps one shared width and height that stay 0 until register is called and are overwritten by
 * each later register with that activity's metrics. The companion's functions read any given
 * context directly and need no registration.
 */
package com.bi.basesdk.util

import android.app.Activity
import android.content.Context

/** The screen's size in pixels, read from the last registered activity (or a context). */
class ScreenUtils private constructor() {

    /**
     * Public to read, but set only through register.
     */
    var width = 0
        private set
    var height = 0
        private set

    fun register(activity: Activity) {
        val metrics = activity.resources.displayMetrics
        width = metrics.widthPixels
        height = metrics.heightPixels
    }

    companion object {
        private val shared by lazy { ScreenUtils() }

        @JvmStatic
        fun getInstance(): ScreenUtils = shared

        @JvmStatic
        fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

        @JvmStatic
        fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
    }
}
