/*
 * Reports each touch-down to an optional callback, then dispatches normally, so children still
 * receive the whole gesture.
 */
package com.ai.fly.video.preview.guide

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

class PreviewGuideView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    var onTouchDown: (() -> Unit)? = null

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN fires the callback, once per gesture start.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            onTouchDown?.invoke()
        }
        return super.dispatchTouchEvent(ev)
    }

}
