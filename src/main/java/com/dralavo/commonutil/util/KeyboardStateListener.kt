package com.dralavo.commonutil.util

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Told when the soft keyboard opens or closes: the activity's visible height shrinking by more than
 * a quarter of the screen counts as open.
 */
abstract class KeyboardStateListener(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {
    private var open = false

    abstract fun onKeyboardStateChanged(isOpen: Boolean)

    override fun onGlobalLayout() {
        val decor = activity.window.decorView
        val visible = Rect().also { decor.getWindowVisibleDisplayFrame(it) }
        val isOpen = decor.rootView.height - visible.bottom > decor.rootView.height / 4
        if (isOpen != open) {
            open = isOpen
            onKeyboardStateChanged(isOpen)
        }
    }
}
