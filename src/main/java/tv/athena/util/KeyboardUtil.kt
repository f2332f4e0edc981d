/*
 * Shows or hides the soft keyboard through the InputMethodManager of whichever view it picks,
 * preferring the given view over the activity's focused one.
 */
package tv.athena.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {
    @JvmStatic
    fun showIME(activity: Activity?, view: View?) {
        // With no view and nothing focused, showing does nothing.
        val target = view ?: activity?.currentFocus ?: return
        target.requestFocus()
        (target.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideIME(activity: Activity?, view: View?) {
        // Hiding can also fall back to the decor view, because only a window token is needed.
        val target = view ?: activity?.currentFocus ?: activity?.window?.decorView ?: return
        (target.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(target.windowToken, 0)
    }
}
