// Stand-in for the alrebex ad SDK's banner core: dp to pixels.
package sdk.ad.common.util

import android.content.Context

object DensityUtil {
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
