/*
 * Reads the display height and the system navigation bar dimension from the application context on
 * each call, so both follow the current resources rather than a stored snapshot.
 */
package com.bi.basesdk.util

import android.annotation.SuppressLint
import com.dralavo.commonutil.system.RuntimeContext

/** The screen's height and the navigation bar's height of the app's display, in pixels. */
class ScreenHelper private constructor() {

    fun getScreenHeight(): Int = RuntimeContext.getApplicationContext().resources.displayMetrics.heightPixels

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun getNavigationBarHeight(): Int {
        val res = RuntimeContext.getApplicationContext().resources
        // getIdentifier returns 0 when the system has no such dimen, and that case yields a height
        // of 0 instead of a failed lookup.
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    companion object {
        private val shared by lazy { ScreenHelper() }

        @JvmStatic
        fun getInstance(): ScreenHelper = shared
    }
}
