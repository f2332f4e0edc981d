/*
 * Reads the screen's width and height in pixels from the context's display metrics.
 */
package com.dralavo.davinci.util

import android.content.Context

object Util {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
