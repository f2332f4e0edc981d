package com.ai.fly.utils

import android.content.Context

object DimensUtils {
    /** dp to whole pixels on this context's screen, rounded. */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
