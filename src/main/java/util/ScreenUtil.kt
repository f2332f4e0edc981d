package util

import android.content.Context

/** Screen size and density conversions of the channel pages. */
object ScreenUtil {
    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenWidth(context: Context): Int = screenWidth(context)

    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
