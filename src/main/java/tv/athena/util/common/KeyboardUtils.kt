/*
 * Forwards to KeyboardUtil, passing either a view or an activity and null for the other.
 */
package tv.athena.util.common

import android.app.Activity
import android.view.View
import tv.athena.util.KeyboardUtil

object KeyboardUtils {
    @JvmStatic
    fun showSoftInput(view: View) = KeyboardUtil.showIME(null, view)

    @JvmStatic
    fun hideSoftInput(activity: Activity) = KeyboardUtil.hideIME(activity, null)

    @JvmStatic
    fun hideSoftInput(view: View) = KeyboardUtil.hideIME(null, view)
}
