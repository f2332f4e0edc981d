@file:JvmName("DisplayUtils")

package com.dralavo.toponads.util

import android.content.res.Resources
import app.context.ContextProviderHolder

// 显示工具

/**
 * 根据手机的分辨率从/ dp 的单位 '转成为 px
 */
fun dpToPx(dpValue: Float): Int {
    // Falls back to density 1.0 when no context is available, so dp equals px.
    val scale = appResources?.displayMetrics?.density ?: 1.0f
    // Adding 0.5 before truncating rounds to nearest, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5
    // px.
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * Returns Application resources
 */
private val appResources: Resources?
    get() = ContextProviderHolder.getContext()?.applicationContext?.resources
