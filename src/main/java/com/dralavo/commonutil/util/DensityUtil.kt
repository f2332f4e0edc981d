/*
 * Converts dp to px by display density, taken from RuntimeContext resources unless a Context is
 * passed, and gives the screen size in px.
 */
package com.dralavo.commonutil.util

import android.content.Context
import com.dralavo.commonutil.system.RuntimeContext

/** dp to px (under five names) and the screen size in px. */
object DensityUtil {
    private fun density() = RuntimeContext.getContext().resources.displayMetrics.density

    /**
     * Adding 0.5 before truncating rounds to the nearest int for non-negative values: 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28.
     */
    @JvmStatic
    fun dip2px(dp: Float): Int = (dp * density() + 0.5f).toInt()

    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Float): Int = dip2px(dp)

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = dip2px(context, dp)

    @JvmStatic
    fun dpToPx(dp: Float): Int = dip2px(dp)

    @JvmStatic
    fun dipToPx(dp: Float): Int = dip2px(dp)

    @JvmStatic
    fun dp(dp: Float): Int = dip2px(dp)

    /**
     * Needs RuntimeContext to be set, or it throws IllegalStateException.
     */
    @JvmStatic
    fun getScreenWidth(): Int = RuntimeContext.getContext().resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = RuntimeContext.getContext().resources.displayMetrics.heightPixels
}
