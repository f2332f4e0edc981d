package app.ui.util

import android.content.res.Resources
import indicator.IndicatorOptions

/** Dimentions util class.   */
object DimenUtil {

    /**
     * Change dp to pixels.
     *
     * @param dpValue the DP value.
     * @return The actual pixel value.
     */
    @JvmStatic
    fun dpToPx(dpValue: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative values, e.g.
        // 10dp at density 2.75 gives 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun offset(options: IndicatorOptions, cellWidth: Float, position: Int): Float {
        return position * (options.sliderWidth + options.sliderGap) + cellWidth / 2
    }

    fun half(cellWidth: Float): Float {
        return cellWidth / 2
    }

}
