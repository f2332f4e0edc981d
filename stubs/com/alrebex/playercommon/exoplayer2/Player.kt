// Stand-in for the ExoPlayer 2 copy inside the alrebex ad SDK (renamed, members as its code calls them): a player.
package com.alrebex.playercommon.exoplayer2

import android.view.SurfaceView
import f.f0.r.b.j4.z
import f.f0.r.b.o3

interface Player {
    /** j = setMediaItem, e/m = add/removeListener, a = getPlayerError, k = getVideoSize. */
    fun j(item: MediaItem)
    fun e(listener: Listener)
    fun m(listener: Listener)
    fun a(): ExoPlaybackException?
    fun k(): z
    fun prepare()
    fun play()
    fun pause()
    fun release()
    fun setVideoSurfaceView(view: SurfaceView?)
    fun clearVideoSurfaceView(view: SurfaceView?)
    val isPlaying: Boolean
    val playbackState: Int
    var volume: Float
    val currentPosition: Long
    val currentTimeline: o3?

    /** H = onEvents, z = onPlaybackStateChanged, a0 = onIsPlayingChanged, k = onVideoSizeChanged. */
    interface Listener {
        fun H(player: Player, events: Events) = onEvents(player, events)
        fun onEvents(player: Player, events: Events) {}
        fun z(playbackState: Int) {}
        fun a0(isPlaying: Boolean) {}
        fun k(videoSize: z) {}
    }

    /** The kinds of change of one dispatch; a = contains. */
    class Events(private val events: Set<Int>) {
        fun a(event: Int) = event in events
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
        const val EVENT_PLAYBACK_STATE_CHANGED = 4
        const val EVENT_IS_PLAYING_CHANGED = 7
        const val EVENT_PLAYER_ERROR = 10
    }
}
