/*
 * Animates an int from a start to an end value on a strongly decelerating curve and reports each
 * new value to a listener. setup stores the range, duration and listener and must come before
 * start. start builds a fresh ValueAnimator each time unless the current one is still started or
 * running. cancel stops the current one.
 */
package com.yy.bi.videoeditor.utils

import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator
import androidx.annotation.UiThread

class IntAnimator : ValueAnimator.AnimatorUpdateListener {

    private var startValue = 0
    private var endValue = 0
    private var duration = 0L
    private var listener: ValueListener? = null
    private var animator: ValueAnimator? = null
    /**
     * Starts at -1 and is never reset, so a later run whose first value equals the last reported
     * one does not report that value.
     */
    private var lastValue = -1

    fun cancel() {
        animator?.cancel()
    }

    fun setup(fromValue: Int, toValue: Int, duration: Long, listener: ValueListener) {
        this.startValue = fromValue
        this.endValue = toValue
        this.duration = duration
        this.listener = listener
    }

    @UiThread
    fun start() {
        // A start call during a run is ignored, so a setup made meanwhile only applies to the next
        // start.
        if (animator?.isStarted == true)
            return
        if (animator?.isRunning == true)
            return

        animator = ValueAnimator.ofInt(startValue, endValue).apply {
            duration = this@IntAnimator.duration
            interpolator = DecelerateInterpolator(3.0f)
            addUpdateListener(this@IntAnimator)
            start()
        }
    }

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        animation?.let {
            val value = it.animatedValue as Int
            if (value != lastValue) {
                listener?.onValueChanged(value)
                lastValue = value
            }
        }
    }


    interface ValueListener {
        fun onValueChanged(value: Int)
    }
}
