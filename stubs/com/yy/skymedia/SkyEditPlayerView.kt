// Stand-in for the SkyMedia engine's player view: it draws no video. Once it is on screen with a
// timeline it reports its surface ready, and play/pause/seek move its clock over the timeline's
// length on the main thread, reporting the play states, progress, loops and completion.
package com.yy.skymedia

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.widget.FrameLayout

class SkyEditPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    enum class PlayState { Idle, Playback, Pause, Stop }

    interface OnSurfaceHolderCallback {
        fun surfaceCreated(holder: SurfaceHolder?)
        fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int)
        fun surfaceDestroyed(holder: SurfaceHolder?)
    }

    var numberOfLoops = 0
    var onPlayStateListener: ((SkyEditPlayerView, PlayState) -> Unit)? = null
    var onCompletionListener: (() -> Unit)? = null
    var onProgressListener: ((Double, Double) -> Unit)? = null
    var onSurfaceHolderCallback: OnSurfaceHolderCallback? = null

    var timeline: SkyTimeline? = null
        private set
    var currentTime = 0.0
        private set
    private var state = PlayState.Idle
    private var surfaceReady = false
    private var loopsDone = 0
    private val clock = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            val length = timeline?.duration ?: 0.0
            currentTime += TICK_MS / 1000.0
            if (currentTime >= length) {
                if (numberOfLoops < 0 || loopsDone < numberOfLoops) {
                    loopsDone++
                    currentTime = 0.0
                } else {
                    currentTime = length
                    setState(PlayState.Stop)
                    onCompletionListener?.invoke()
                    return
                }
            }
            timeline?.currentTime = currentTime
            onProgressListener?.invoke(currentTime, length)
            clock.postDelayed(this, TICK_MS)
        }
    }

    fun attachTimeline(timeline: SkyTimeline?) {
        this.timeline = timeline
        updateSurface()
    }

    fun detachTimeline() {
        pause()
        timeline = null
    }

    fun isPlaying() = state == PlayState.Playback

    fun play() {
        if (timeline == null || !surfaceReady || isPlaying()) return
        loopsDone = 0
        setState(PlayState.Playback)
        clock.postDelayed(tick, TICK_MS)
    }

    fun pause() {
        clock.removeCallbacks(tick)
        if (isPlaying()) setState(PlayState.Pause)
    }

    fun seek(seconds: Double) {
        currentTime = seconds.coerceIn(0.0, timeline?.duration ?: 0.0)
        timeline?.currentTime = currentTime
    }

    private fun setState(playState: PlayState) {
        state = playState
        onPlayStateListener?.invoke(this, playState)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateSurface()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pause()
        if (surfaceReady) {
            surfaceReady = false
            onSurfaceHolderCallback?.surfaceDestroyed(null)
        }
    }

    /** The surface counts as ready once the view is on screen and has a timeline. */
    private fun updateSurface() {
        if (surfaceReady || timeline == null || !isAttachedToWindow) return
        surfaceReady = true
        post {
            onSurfaceHolderCallback?.surfaceCreated(null)
            onSurfaceHolderCallback?.surfaceChanged(null, 0, width, height)
        }
    }

    private companion object {
        const val TICK_MS = 100L
    }
}
