/*
 * Process-wide singleton that owns one MSPlayerImpl built from the app context and rebroadcasts
 * its callbacks as Sly messages. play records the path and item before starting playback, so every
 * event posted afterwards carries them, and destroy clears both. stop and stopMusicByPath also
 * mark the recorded item's play state.
 */
package com.bi.musicstore.music.player

import android.net.Uri
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import tv.athena.core.sly.Sly
import tv.athena.util.RuntimeInfo

object MSAudioPlayer {
    private val player = MSPlayerImpl(RuntimeInfo.getAppContext())

    var musicItem: MusicItem? = null
        private set
    var musicPath: String? = null
        private set

    init {
        // The path and item are read when the callback runs, so each event reflects the most
        // recent play call rather than the one that began the change.
        player.setOnPlayStateChangedListener { playState ->
            Sly.postMessage(
                MSPlayerStateChangedEvent(
                    playerState = playState,
                    musicPath = musicPath,
                    musicItem = musicItem
                )
            )
        }

        player.setOnPreparedListener {
            Sly.postMessage(
                MSPlayerPreparedEvent(
                    musicPath = musicPath,
                    musicItem = musicItem
                )
            )
        }
        player.setOnSeekCompletedListener {
            Sly.postMessage(
                MSPlayerSeekCompletedEvent(
                    musicPath = musicPath,
                    musicItem = musicItem
                )
            )
        }
        player.setOnErrorListener { _, code, _ ->
            Sly.postMessage(MSPlayerErrorEvent(code, musicPath, musicItem))
            false
        }
    }

    fun destroy() {
        player.destroy()
        musicItem = null
        musicPath = null
    }

    fun getDuration(): Int {
        // MSPlayerImpl returns null until a play call has created its MediaPlayer, and that case
        // is reported as -1.
        return player.getDuration() ?: -1
    }

    fun getDuration(musicPath: String): Int {
        return player.getDuration(musicPath)
    }

    fun getPlayState(): Int {
        return player.playState
    }

    fun play(musicPath: String?, musicItem: MusicItem?) {
        try {
            // These are recorded before parsing so the catch block, and any later callbacks,
            // report this path and item. A null path makes Uri.parse throw, which posts an error
            // event with code -93 instead of playing.
            this.musicPath = musicPath
            this.musicItem = musicItem
            musicItem?.playState = MusicStoreAPI.PlayState.PLAY

            val uri = Uri.parse(musicPath)
            player.play(uri)
        } catch (e: Exception) {
            e.printStackTrace()
            Sly.postMessage(MSPlayerErrorEvent(-93, this.musicPath, this.musicItem))
        }
    }

    fun seekTo(msec: Int) {
        player.seekTo(msec)
    }

    fun setVolume(leftVolume: Float, rightVolume: Float) {
        player.setVolume(leftVolume, rightVolume)
    }


    /**
     * 停止播放
     */
    fun stop() {
        // The item is marked STOP even when nothing is playing. In that case MSPlayerImpl.stop
        // does nothing and no state event follows.
        musicItem?.playState = MusicStoreAPI.PlayState.STOP
        player.stop()
    }

    fun stopMusicByPath(musicPath: String?) {
        // This stops only when a path is recorded and equals the argument, so a null argument
        // never stops playback.
        if (this.musicPath != null && this.musicPath == musicPath) {
            stop()
        }
    }

}
