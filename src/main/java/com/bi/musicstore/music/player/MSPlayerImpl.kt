/*
 * Drives one lazily created Android MediaPlayer that loops its source and starts itself once
 * prepared. play chooses asynchronous preparation for http and https URIs and blocking preparation
 * otherwise, then marks the state as playing. stop and destroy move it to the stop and normal
 * states, and each change reaches the state listener. Prepared, seek and error callbacks go to
 * listeners held in fields, so the setters work before or after the MediaPlayer exists.
 */
package com.bi.musicstore.music.player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import app.log2.debugDefault
import java.io.IOException
import java.util.Locale

class MSPlayerImpl(val context: Context) {
    companion object {
        private const val TAG = "MSPlayerImpl"
    }

    private var onPreparedListener: MediaPlayer.OnPreparedListener? = null
    private var onSeekCompleteListener: MediaPlayer.OnSeekCompleteListener? = null
    private var onPlayStateChangedListener: ((Int) -> Unit)? = null
    private var onErrorListener: MediaPlayer.OnErrorListener? = null

    private var mediaPlayer: MediaPlayer? = null
    /**
     * The volume is kept here so that initPlayer can apply the last volume to a newly created
     * MediaPlayer.
     */
    private var leftVolume: Float = 1.0f
    private var rightVolume: Float = 1.0f

    var playState: Int = PLAY_STATE_NORMAL
        private set

    private var isNetMusic: Boolean = false


    private fun initPlayer() {
        // This resets the state without notifying the listener.
        playState = PLAY_STATE_NORMAL
        mediaPlayer = MediaPlayer()
        val iPlayer = mediaPlayer
        iPlayer?.run {
            setVolume(leftVolume, rightVolume)
            // Looping makes playback repeat the source rather than end.
            isLooping = true
            setOnPreparedListener { mediaPlayer: MediaPlayer? ->
                start()
                onPreparedListener?.onPrepared(mediaPlayer)
            }
            setOnSeekCompleteListener {
                onSeekCompleteListener?.onSeekComplete(it)
            }
            setOnErrorListener { mp, what, extra ->
                debugDefault(TAG, "init() called with: mp = $mp, what = $what, extra = $extra")
                onErrorListener?.onError(mp, what, extra)
                // Returning false marks the error as unhandled for MediaPlayer, whatever the
                // forwarded listener returned.
                false
            }
        }
    }

    /**
     * For example, the scheme HTTPS lowercases to https and counts as network, while file, content
     * or a missing scheme do not.
     */
    private fun isNetwork(source: Uri) =
        when (source.scheme?.lowercase(Locale.US)) {
            "http", "https" -> true
            else -> false
        }

    private fun setState(playerState: Int) {
        playState = playerState
        onPlayStateChangedListener?.invoke(playerState)
    }

    fun destroy() {
        // Releasing the player and clearing the field makes the next play build a fresh player
        // through initPlayer.
        mediaPlayer?.run {
            stop()
            release()
            mediaPlayer = null
        }
        // The listener is notified even when no MediaPlayer existed.
        setState(PLAY_STATE_NORMAL)
    }

    fun getDuration() = mediaPlayer?.duration

    @Throws(IOException::class)
    fun play(source: Uri) {
        isNetMusic = isNetwork(source)
        if (mediaPlayer == null) {
            initPlayer()
        }
        mediaPlayer?.run {
            try {
                // A playing player is stopped, then reset to idle, which setDataSource needs.
                // Failures here are only logged, so the new source is still tried.
                if (playState == PLAY_STATE_PLAYING) {
                    stop()
                }
                reset()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            setDataSource(context, source)
            // Network sources use prepareAsync so this call does not block. Other sources prepare
            // synchronously here.
            if (isNetMusic) prepareAsync() else prepare()
        }
        // The state becomes playing as soon as preparation is requested, before a network source
        // has actually started.
        setState(PLAY_STATE_PLAYING)
    }

    fun seekTo(msec: Int) {
        mediaPlayer?.seekTo(msec)
    }

    fun setOnErrorListener(listener: MediaPlayer.OnErrorListener) {
        onErrorListener = listener
    }


    fun setOnPlayStateChangedListener(listener: (Int) -> Unit) {
        onPlayStateChangedListener = listener
    }

    fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener) {
        this.onPreparedListener = listener
    }

    fun setOnSeekCompletedListener(listener: MediaPlayer.OnSeekCompleteListener) {
        this.onSeekCompleteListener = listener
    }


    fun setVolume(leftVolume: Float, rightVolume: Float) {
        this.leftVolume = leftVolume
        this.rightVolume = rightVolume
        mediaPlayer?.setVolume(leftVolume, rightVolume)
    }

    fun stop() {
        // Only a playing player is stopped, so repeated calls post a single STOP event.
        if (playState == PLAY_STATE_PLAYING) {
            mediaPlayer?.stop()
            setState(PLAY_STATE_STOP)
        }
    }

    /**
     * This reads a path's duration with a temporary MediaPlayer, leaving the playback player
     * untouched. Any failure returns -1.
     */
    fun getDuration(musicPath: String): Int {
        // The variable is declared outside try so that finally can release the temporary player
        // when setDataSource or prepare throws.
        var player: MediaPlayer? = null
        return try {
            val mediaPlayer = MediaPlayer()
            player = mediaPlayer
            mediaPlayer.setDataSource(musicPath)
            mediaPlayer.prepare()
            mediaPlayer.duration
        } catch (e: Throwable) {
            e.printStackTrace()
            -1
        } finally {
            player?.release()
        }
    }


}
