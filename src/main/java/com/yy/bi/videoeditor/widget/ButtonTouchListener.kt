/*
 * Animates the touched view to pressedScale on press, and back to full size on release or cancel,
 * over 80 ms each way.
 */
package com.yy.bi.videoeditor.widget

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Shrinks a button a little while it is pressed. */
open class ButtonTouchListener(private val pressedScale: Float = 0.9f) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> v.animate().scaleX(pressedScale).scaleY(pressedScale).setDuration(80).start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(80).start()
        }
        // Returning false leaves the event unconsumed, so the view's own press and click handling
        // still runs.
        return false
    }
}
