// Stand-in for the alrebex ad SDK's utilities (obfuscated names): dp to pixels.
package f.f0.r.c

import android.content.Context

object ScreenUtils {
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
