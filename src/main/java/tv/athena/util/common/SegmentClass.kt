/*
 * Width in pixels from the system display metrics, not from a context.
 */
package tv.athena.util.common

import android.content.res.Resources

/** Screen measures. */
object SegmentClass {
    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
}
