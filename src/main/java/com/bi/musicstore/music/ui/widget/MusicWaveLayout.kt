/*
 * Maps a horizontal scroll to a clip start in the music: the wave child is made as wide as the
 * music at the scale where one page equals the clip length, so the scroll offset divided by that
 * scale gives milliseconds. Listeners hear every scroll change and, once a scroll comes to rest,
 * the final start. A ValueAnimator drives the played colouring; stop can keep its position so
 * resume picks it up.
 */
package com.bi.musicstore.music.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.HorizontalScrollView
import com.bi.musicstore.music.beat.PcmInfo

/**
 * The clip dialog's wave: the whole music drawn as level bars, one page (the view's width) being
 * the clip length. Scrolling picks the clip start; while the clip plays, its played part is
 * coloured.
 */
class MusicWaveLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : HorizontalScrollView(context, attrs) {

    interface OnMusicScrollListener {
        fun onMusicScrollDone(startPositionMs: Int, scrollDurationMs: Int)

        fun onMusicScrolling(startPositionMs: Int)
    }

    private val wave = WaveView(context)
    private var listener: OnMusicScrollListener? = null
    /**
     * Length of the whole music; sets the wave's width.
     */
    private var musicDurationMs = 0
    /**
     * Clip length, the time one page stands for; 20 s unless set to a positive value.
     */
    private var cutDurationS = 20
    /**
     * Pixels that one clip length fills; 0 until set, which makes every time map to 0.
     */
    private var onePageWidth = 0
    private var animator: ValueAnimator? = null
    /**
     * Played ms kept by stop(true); -1 means resume has nothing to restart.
     */
    private var pausedAtMs = -1
    /**
     * Scroll offset seen at the last settle check.
     */
    private var settlingX = -1

    /** Reports the clip start once a scroll that goes on after the finger lifts has come to rest. */
    private val settled = object : Runnable {
        override fun run() {
            // The scroll counts as at rest once it is unchanged between two checks 50 ms apart;
            // otherwise the offset is noted and the check runs again.
            if (scrollX == settlingX) {
                listener?.onMusicScrollDone(getStartTimeMs(), 0)
            } else {
                settlingX = scrollX
                postDelayed(this, SETTLE_CHECK_MS)
            }
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        addView(wave)
    }

    fun setOnMusicScrollListener(listener: OnMusicScrollListener?) {
        this.listener = listener
    }

    fun setBeatData(pcmList: List<PcmInfo>?) {
        wave.pcm = pcmList
        wave.invalidate()
    }

    fun setMusicDuration(durationMs: Int) {
        musicDurationMs = durationMs
        updateWidth()
    }

    fun setCutMusicDuring(durationS: Int) {
        // A non-positive length falls back to 20 s so the scale never divides by zero.
        cutDurationS = if (durationS > 0) durationS else 20
        updateWidth()
    }

    fun setOnePageWidth(width: Int) {
        onePageWidth = width
        updateWidth()
    }

    /**
     * With a 1000 px page and a 20 s clip this gives 0.05 px per ms.
     */
    private fun pxPerMs(): Float = if (onePageWidth <= 0) 0f else onePageWidth / (cutDurationS * 1000f)

    private fun updateWidth() {
        // At 0.05 px per ms a 60 s music is 3000 px wide; a music shorter than the clip still
        // fills one page.
        val width = maxOf(onePageWidth, (musicDurationMs * pxPerMs()).toInt())
        wave.layoutParams = LayoutParams(width, LayoutParams.MATCH_PARENT)
        // The wave needs the duration to map each bar to a time for colouring.
        wave.musicDurationMs = musicDurationMs
        wave.requestLayout()
    }

    /** The clip start that the scroll position stands for. */
    fun getStartTimeMs(): Int = if (pxPerMs() == 0f) 0 else (scrollX / pxPerMs()).toInt()

    fun scrollToByTime(timeMs: Int) {
        // Posted so a pending layout with the new width runs first; both callbacks get timeMs
        // itself.
        post {
            scrollTo((timeMs * pxPerMs()).toInt(), 0)
            listener?.onMusicScrolling(timeMs)
            listener?.onMusicScrollDone(timeMs, 0)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Fires for finger, fling and programmatic scrolls alike.
        listener?.onMusicScrolling(getStartTimeMs())
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val handled = super.onTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch cancels any pending settle report and stops the played colouring
                // without keeping its position.
                removeCallbacks(settled)
                stop(false)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Starts the settle checks, since a fling may keep scrolling after the lift.
                settlingX = scrollX
                postDelayed(settled, SETTLE_CHECK_MS)
            }
        }
        return handled
    }

    /** Colours the clip as it plays, from progressMs into it to its end, then again from its start. */
    fun start(progressMs: Int) {
        stop(false)
        val clipMs = cutDurationS * 1000
        // Clamped into the clip: with a 20 s clip, 25000 starts at 20000 and -1 at 0.
        val from = progressMs.coerceIn(0, clipMs)
        animator = ValueAnimator.ofInt(from, clipMs).apply {
            // Runs in real time: from 5000 into a 20000 ms clip the animation lasts 15000 ms.
            duration = (clipMs - from).toLong()
            interpolator = LinearInterpolator()
            addUpdateListener {
                // Read on each frame so the coloured part follows the clip start if the wave
                // scrolls.
                wave.playedFrom = getStartTimeMs()
                wave.playedMs = it.animatedValue as Int
                wave.invalidate()
            }
            start()
        }
    }

    fun stop(keepPosition: Boolean) {
        // Keeps the played ms only when asked; either way the animator is cancelled.
        pausedAtMs = if (keepPosition) wave.playedMs else -1
        animator?.cancel()
        animator = null
    }

    fun resume() {
        // Restarts only when stop kept a position.
        if (pausedAtMs >= 0) start(pausedAtMs)
    }

    fun onDestroy() {
        // Drops the pending settle check and the listener so neither outlives the view.
        removeCallbacks(settled)
        stop(false)
        listener = null
    }

    companion object {
        private const val SETTLE_CHECK_MS = 50L
    }

    private class WaveView(context: Context) : View(context) {
        /**
         * Level curve; null or empty draws every bar at half height.
         */
        var pcm: List<PcmInfo>? = null
        var musicDurationMs = 0
        /**
         * Clip start and played ms within the clip, both set by the animator.
         */
        var playedFrom = 0
        var playedMs = 0
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        /** The scroll view measures its child with no width limit, so the wave takes the width it was given. */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
            setMeasuredDimension(maxOf(layoutParams.width, 0), MeasureSpec.getSize(heightMeasureSpec))

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Bars sit 6dp apart, each half that wide.
            val barStep = 6 * resources.displayMetrics.density
            // E.g. a 3000 px wave at density 2 draws 250 bars.
            val count = (width / barStep).toInt()
            if (count <= 0) return
            val levels = pcm
            val msPerPx = if (width == 0) 0f else musicDurationMs.toFloat() / width
            for (i in 0 until count) {
                val x = i * barStep
                val timeMs = (x * msPerPx).toInt()
                // Level i is picked in proportion: with 200 levels and 50 bars, bar 10 uses level
                // 40; the long product keeps i times size from overflowing.
                val level = if (levels.isNullOrEmpty()) 0.5f
                        else levels[(i.toLong() * levels.size / count).toInt().coerceIn(0, levels.size - 1)].value
                // Clamped so a silent spot still shows a bar at 10% height.
                val h = height * level.coerceIn(0.1f, 1f)
                // A bar is coloured when its time lies between the clip start and the start plus
                // the played ms.
                paint.color = if (timeMs in playedFrom..(playedFrom + playedMs)) Color.rgb(255, 188, 0) else Color.LTGRAY
                // Each bar is centred vertically.
                canvas.drawRect(x, (height - h) / 2, x + barStep / 2, (height + h) / 2, paint)
            }
        }
    }
}
