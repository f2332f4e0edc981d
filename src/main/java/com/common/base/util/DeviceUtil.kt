package com.common.base.util

import android.content.res.Resources

/** Screen width and dp conversion for the AdMob ad views. */
object DeviceUtil {
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun dip2px(dp: Float): Int = dp2px(dp)

    fun dpToPx(dp: Float): Int = dp2px(dp)
}
