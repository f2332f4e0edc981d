/*
 * Adds 0.5 before truncating: 1.3 dp at density 2.0 gives 3 px.
 */
package tv.athena.util.common

import android.content.res.Resources

object DimensionUtils {
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
