package com.yy.bi.videoeditor.widget

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Shrinks a view to [scale] while it is pressed; the touch still goes on to its click. */
class ClickZoomTouchListener(private val scale: Float) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> v.animate().scaleX(scale).scaleY(scale).setDuration(100).start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
        }
        return false
    }
}
