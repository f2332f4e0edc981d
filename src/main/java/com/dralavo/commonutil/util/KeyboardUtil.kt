package com.dralavo.commonutil.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Hides the soft keyboard and watches it open and close. */
object KeyboardUtil {
    @JvmStatic
    fun hideSoftInput(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun addKeyboardListener(view: View, listener: KeyboardStateListener?) {
        listener?.let { view.viewTreeObserver.addOnGlobalLayoutListener(it) }
    }

    @JvmStatic
    fun removeKeyboardListener(view: View, listener: KeyboardStateListener?) {
        listener?.let { view.viewTreeObserver.removeOnGlobalLayoutListener(it) }
    }
}
