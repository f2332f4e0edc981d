// Stand-in for the YY transvod player SDK (com.yy.transvod.player.VodPlayer): decodes and renders no video,
// but reports the states a playing player passes through (preparing, ready, first frame, playing, paused,
// stopped), and an error for a missing local file or an empty source.
package com.yy.transvod.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import java.io.File

class VodPlayer(context: Context, options: PlayerOptions?) {

    fun interface OnPlayerStateUpdateListener {
        fun onPlayerStateUpdate(player: VodPlayer, state: Int, reason: Int)
    }

    fun interface OnPlayerInfoListener {
        fun onPlayerInfo(player: VodPlayer, what: Int, extra: Long)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var source: String? = null
    private var stateListener: OnPlayerStateUpdateListener? = null
    private var infoListener: OnPlayerInfoListener? = null
    var state = STATE_IDLE
        private set

    fun setOnPlayerStateUpdateListener(listener: OnPlayerStateUpdateListener?) { stateListener = listener }

    fun setOnPlayerInfoListener(listener: OnPlayerInfoListener?) { infoListener = listener }

    fun setDisplay(view: TextureView?) {}

    /** resourceType: 0 a network URL, 1 a QUIC URL, 2 a local file. */
    fun setDataSource(url: String?, resourceType: Int) {
        handler.removeCallbacksAndMessages(null)
        source = url
        state = STATE_IDLE
    }

    fun start() {
        val url = source
        report(STATE_PREPARING, 0)
        handler.post {
            if (url.isNullOrEmpty() || (url.startsWith("/") && !File(url).isFile)) {
                report(STATE_ERROR, ERROR_SOURCE)
                return@post
            }
            report(STATE_READY, 0)
            infoListener?.onPlayerInfo(this, INFO_FIRST_FRAME, 0)
            report(STATE_PLAYING, 0)
        }
    }

    fun pause() { if (state == STATE_PLAYING) report(STATE_PAUSED, 0) }

    fun resume() { if (state == STATE_PAUSED) report(STATE_PLAYING, 0) }

    fun stop() {
        handler.removeCallbacksAndMessages(null)
        if (state != STATE_IDLE && state != STATE_STOPPED) report(STATE_STOPPED, 0)
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
        stateListener = null
        infoListener = null
        state = STATE_IDLE
    }

    fun getCurrentPosition(): Long = 0

    fun getDuration(): Long = 0

    private fun report(newState: Int, reason: Int) {
        state = newState
        stateListener?.onPlayerStateUpdate(this, newState, reason)
    }

    companion object {
        const val STATE_IDLE = 0
        const val STATE_PREPARING = 1
        const val STATE_READY = 2
        const val STATE_PLAYING = 3
        const val STATE_PAUSED = 4
        const val STATE_STOPPED = 5
        const val STATE_ERROR = 6
        const val INFO_FIRST_FRAME = 1
        const val ERROR_SOURCE = -1
    }
}
