/*
 * Converts sizes using the application's display metrics, falling back to a width of 720 pixels
 * and a density of 1 when no context is available.
 */
@file:JvmName("DisplayUtils")

package com.dralavo.overseaads.util

import android.content.res.Resources
import app.context.ContextProviderHolder

val appResources: Resources?
    get() = ContextProviderHolder.getContext()?.applicationContext?.resources

//获取屏幕的宽度
val screenWidth: Int
    get() {
        return appResources?.displayMetrics?.widthPixels ?: 720
    }

fun dpToPx(dp: Float): Int {
    val resource = appResources
    val density = resource?.displayMetrics?.density ?: 1f
    return (dp * density + 0.5f).toInt()
}
