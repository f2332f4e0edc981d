/*
 * Hosts a video surface inside an AspectRatioFrameLayout and ties it to an attached y2 player.
 * Assigning player moves componentListener and the surface from the old player to the new one,
 * then fits the frame at once. Callbacks on componentListener drive the rest. z with STATE_READY
 * fills the shared window from the timeline, k refits the frame, and a0 starts or stops a
 * self-rescheduling progress poll. Each poll tick passes the current position and window.f() to
 * progressUpdateListener.
 */
package com.alrebex.playercommon.exoplayer2.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.alrebex.open.R
import com.alrebex.playercommon.exoplayer2.Player
import f.f0.r.b.o3
import f.f0.r.b.y2
import f.f0.r.b.j4.z
import f.f0.r.c.b
import kotlin.math.abs

class SimpleExoplayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * One instance serves every player, so the same object can later be removed from an old
     * player.
     */
    private val componentListener: ComponentListener = ComponentListener()

    private val contentFrame : AspectRatioFrameLayout
    private val surfaceView : SurfaceView
    private val backImageView: ImageView

    var player: y2? = null
        set(player) {
            // Assigning the same player again does nothing, which avoids registering the listener
            // twice.
            if (this.player == player) {
                return
            }
            val oldPlayer = this.player
            // Detaches the listener and surface from the previous player before the field changes.
            if (oldPlayer != null) {
                oldPlayer.m(componentListener)
                oldPlayer.clearVideoSurfaceView(surfaceView)
            }
            field = player
            if (player != null) {
                player.e(componentListener)
                player.setVideoSurfaceView(surfaceView)
                updateVideoSize()
            }
        }

    /**
     * Shared state: the ready-state callback fills it, and updateProgress reads its f() as the
     * duration.
     */
    private val window: o3.d_2 = o3.d_2()

    init {
        inflate(context, R.layout.roulax_simple_exo_player, this)
        contentFrame = findViewById(R.id.roulax_exo_content_frame)
        surfaceView = findViewById(R.id.roulax_exo_surface_view)
        backImageView = findViewById(R.id.roulax_exo_back_image)
    }

    fun updateVideoSize() {
        val player = player
        if (player != null) {
            val videoSize = player.k()
            val videoWidth = videoSize.s
            val videoHeight = videoSize.t
            val videoPixelWidthHeightRatio = videoSize.v
            val scaledWidth = videoWidth * videoPixelWidthHeightRatio
            // The ratio uses the s, t and v fields of player.k() as width, height and pixel ratio.
            // For example, 1920x1080 at pixel ratio 1.0 gives 1.78; a zero height gives 0, which
            // turns frame fitting off.
            val videoAspectRatio = if (videoHeight == 0) 0f else scaledWidth / videoHeight

            val surfaceWidth = measuredWidth
            val surfaceHeight = measuredHeight
            // If this view has not been measured yet, 0/0 gives NaN, and the mismatch test below
            // is then false.
            val surfaceAspectRatio = surfaceWidth.toFloat() / surfaceHeight

            contentFrame.videoAspectRatio = videoAspectRatio
            // For example, a 1.78 video in a 0.56 view differs by 1.22, which is over 0.5, so the
            // shadow is hidden and the back image is darkened.
            if (videoAspectRatio > 0 && abs(videoAspectRatio - surfaceAspectRatio) > 0.5) {
                findViewById<View>(R.id.roulax_exo_video_shadow).visibility = GONE
                backImageView.setColorFilter(Color.parseColor("#B3000000"))
            }
        }
    }

    var backImageUrl: String? = null
        set(url) {
            b.b(backImageView, url)
        }

    /**
     * Lazy, so one Runnable is reused and removeCallbacks can cancel the pending tick.
     */
    private val queryProgress by lazy { Runnable { this@SimpleExoplayerView.updateProgress() } }

    var updateProgressInterval: Long = 1000
    var progressUpdateListener: ((current: Long, duration: Long) -> Unit)? = null

    /**
     * Reports progress, then reposts itself every updateProgressInterval ms even with no player.
     * The loop runs until a0(false) removes the queued Runnable.
     */
    fun updateProgress() {
        val player = player
        if (player != null) {
            progressUpdateListener?.invoke(player.currentPosition, window.f())
        }
        postDelayed(queryProgress, updateProgressInterval)
    }

    inner class ComponentListener :
        y2.g_2, View.OnLayoutChangeListener, View.OnClickListener {

        override fun onLayoutChange(
            view: View?,
            left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
        }

        override fun onClick(view: View?) {
        }

        override fun z(playbackState: Int) {
            super.z(playbackState)
            // Only the ready state refreshes window, using timeline index 0.
            if (playbackState == Player.STATE_READY) {
                val player = player
                if (player != null) {
                    val timeline = player.currentTimeline
                    if (timeline != null) {
                        timeline.q(0, window)
                    }
                }
            }
        }

        override fun k(videoSize: z) {
            super.k(videoSize)
            updateVideoSize()
        }

        /**
         * A true value starts the progress loop; false cancels the queued tick.
         */
        override fun a0(isPlaying: Boolean) {
            if (isPlaying) {
                updateProgress()
            } else {
                removeCallbacks(queryProgress)
            }
        }
    }
}
