/*
 * Hooks the root's view tree once, at construction. After each layout it measures how much of the
 * root view lies below the visible window frame, and it tells the listeners only when the open or
 * closed state flips.
 */
package com.yy.bi.videoeditor.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/** Tells its listeners when the soft keyboard opens (with its height) or closes over [root]. */
class KeyboardWatcher(private val root: View) : ViewTreeObserver.OnGlobalLayoutListener {
    interface Listener {
        fun onSoftKeyboardOpened(keyboardHeightInPx: Int)
        fun onSoftKeyboardClosed()
    }

    private val listeners = ArrayList<Listener>()
    private var shown = false

    init {
        root.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun addListener(listener: Listener) {
        listeners += listener
    }

    fun removeListener(listener: Listener) {
        listeners -= listener
    }

    override fun onGlobalLayout() {
        val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }
        val hidden = root.rootView.height - visible.bottom
        // More than a fifth hidden counts as open. On a 2000 px root, 450 px hidden opens the
        // keyboard state and 300 px does not.
        val nowShown = hidden > root.rootView.height / 5
        if (nowShown != shown) {
            shown = nowShown
            // Iterating a copy lets a listener remove itself inside its callback.
            listeners.toList().forEach { if (nowShown) it.onSoftKeyboardOpened(hidden) else it.onSoftKeyboardClosed() }
        }
    }
}
