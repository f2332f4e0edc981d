/*
 * Keeps the fraction, unlike DimensionUtils: 1.3 dp at density 2 gives 2.6.
 */
package tv.athena.util.common

import android.content.res.Resources

object SizeUtils {
    @JvmStatic
    fun dp2px(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
