/*
 * While enabled, polls ScreenUtils.isLocked every 500 ms on the main thread and calls the callback
 * only when the result differs from the last one seen. enable() records the state at that moment
 * first, so the state at the time of enabling is never reported.
 */
package com.ai.wallpaper.listener

import android.os.Handler
import android.os.Looper
import com.ai.wallpaper.util.ScreenUtils

/** While enabled, watches the lock state and reports each change (STATE_LOCKED or STATE_UNLOCKED). */
class ScreenStateDetector {
    interface ScreenStateCallback {
        fun onStateChanged(state: Int)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var callback: ScreenStateCallback? = null
    private var enabled = false
    private var lastLocked = false

    private val poll = object : Runnable {
        override fun run() {
            // Stops a run that was already posted when disable() came in.
            if (!enabled) return
            val locked = ScreenUtils.isLocked()
            if (locked != lastLocked) {
                lastLocked = locked
                callback?.onStateChanged(if (locked) STATE_LOCKED else STATE_UNLOCKED)
            }
            // Checked again because the callback may have disabled the detector.
            if (enabled) handler.postDelayed(this, POLL_MS)
        }
    }

    fun setCallback(callback: ScreenStateCallback?) {
        this.callback = callback
    }

    fun enable() {
        // A second enable() does not start a second polling loop.
        if (enabled) return
        enabled = true
        lastLocked = ScreenUtils.isLocked()
        handler.postDelayed(poll, POLL_MS)
    }

    fun disable() {
        enabled = false
        handler.removeCallbacks(poll)
    }

    /**
     * Stops polling and drops the callback so that the detector holds no reference to it.
     */
    fun release() {
        disable()
        callback = null
    }

    companion object {
        const val STATE_LOCKED = 0
        const val STATE_UNLOCKED = 1
        private const val POLL_MS = 500L
    }
}
