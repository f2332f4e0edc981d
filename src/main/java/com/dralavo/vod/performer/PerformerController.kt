/*
 * Drives one VodPlayer that renders into one TextureView, which attachTextureView moves between
 * containers. initialize must run before play: while the player is null, play and the controls do
 * nothing and isPlaying is false, and release returns the controller to that state. State and
 * first-frame reports fan out through each() to the bound player view and the callbacks. The
 * ViewAction clicks replay, resume or pause using the URL and resource type kept from the last
 * play.
 */
package com.dralavo.vod.performer

import android.app.Activity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.yy.transvod.player.PlayerOptions
import com.yy.transvod.player.VodPlayer
import vod.cache.CompositeCallback
import vod.cache.PlayerListener
import vod.cache.ViewAction

/**
 * One player shared by the pages of a screen: its texture moves into the page shown, the bound
 * player view and the page's callbacks get the player's reports, and the view's controls act on it.
 */
class PerformerController(private val activity: Activity, private val options: PlayerOptions) : ViewAction {

    private var player: VodPlayer? = null
    private var textureView: TextureView? = null
    private var playerView: PlayerListener? = null
    private var callbacks: CompositeCallback? = null
    private var url: String? = null
    private var resourceType = 0
    /**
     * Set by pause and read by onState, so the next PLAYING report counts as a resume rather than
     * a fresh start; play clears it.
     */
    private var paused = false

    fun initialize() {
        // A second call keeps the existing player and texture.
        if (player != null) return
        textureView = TextureView(activity)
        player = VodPlayer(activity, options).apply {
            setDisplay(textureView)
            setOnPlayerStateUpdateListener { _, state, reason -> onState(state, reason) }
            setOnPlayerInfoListener { p, what, _ ->
                if (what == VodPlayer.INFO_FIRST_FRAME) each { it.onFirstFrameShow(p.getCurrentPosition(), p.getDuration()) }
            }
        }
    }

    fun setup() = initialize()

    fun setCallbacks(callbacks: CompositeCallback?) {
        this.callbacks = callbacks
    }

    /** Moves the player's texture into the page's container. */
    fun attachTextureView(parent: ViewGroup?, lp: ViewGroup.LayoutParams) {
        // Before initialize or after release there is no texture, so nothing moves. The view can
        // have only one parent, so it leaves its previous page first; a null parent just detaches
        // it.
        val view = textureView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        parent?.addView(view, lp)
    }

    /** The player view gets the reports from now on, besides the callbacks. */
    fun bindPlayerView(view: PlayerListener?) {
        playerView = view
    }

    fun play(url: String?, resourceType: Int) {
        val p = player ?: return
        this.url = url
        this.resourceType = resourceType
        paused = false
        p.setDataSource(url, resourceType)
        p.start()
    }

    fun isPlaying(): Boolean = player?.state == VodPlayer.STATE_PLAYING

    /**
     * Gives the URL only while the state is PLAYING; currentUrl keeps it while paused or stopped.
     */
    fun getPlayingUrl(): String? = if (isPlaying()) url else null

    fun currentUrl(): String? = url

    fun pause() {
        paused = true
        player?.pause()
    }

    fun resume() {
        player?.resume()
    }

    fun stop() {
        player?.stop()
    }

    /** Stops and forgets the source, so the next play starts over. */
    fun resetPlayback() {
        player?.stop()
        // With url null, a later start click or error retry hands null to setDataSource.
        url = null
    }

    fun release() {
        player?.release()
        player = null
        (textureView?.parent as? ViewGroup)?.removeView(textureView)
        textureView = null
        playerView = null
        callbacks = null
    }

    override fun onStartClick(view: View?) {
        // Resumes from pause; in any other state it sets the last source again and starts it.
        if (player?.state == VodPlayer.STATE_PAUSED) resume() else play(url, resourceType)
    }

    override fun onErrorClick(view: View?) {
        // Listeners hear the retry before playback restarts.
        each { it.onErrorRetry(url) }
        play(url, resourceType)
    }

    override fun onTextureClick(view: View?) {
        when (player?.state) {
            VodPlayer.STATE_PLAYING -> pause()
            VodPlayer.STATE_PAUSED -> resume()
        }
    }

    private fun onState(state: Int, reason: Int) {
        when (state) {
            VodPlayer.STATE_PREPARING -> each { it.onVideoLoadStart(); it.onBufferStart() }
            VodPlayer.STATE_READY -> each { it.onVideoLoadFinished(); it.onDuration(player?.getDuration() ?: 0); it.onBufferEnd() }
            VodPlayer.STATE_PLAYING -> {
                // Read, then cleared, so only the first PLAYING after a pause counts as a resume.
                val resumed = paused
                paused = false
                each { if (resumed) it.onVideoResume() else it.onVideoPlayStart() }
            }
            VodPlayer.STATE_PAUSED -> each { it.onVideoPause() }
            VodPlayer.STATE_STOPPED -> each { it.onVideoStop() }
            // A null URL is reported as an empty string, and the state report's reason is passed
            // as the error code.
            VodPlayer.STATE_ERROR -> each { it.onError(url ?: "", reason, 0) }
        }
    }

    private fun each(action: (PlayerListener) -> Unit) {
        // The player view is told before the callbacks.
        playerView?.let(action)
        callbacks?.let(action)
    }
}
