// Stand-in for the ExoPlayer 2 copy inside the alrebex ad SDK: a player that decodes and shows nothing but plays through the media's time.
package com.alrebex.playercommon.exoplayer2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.SurfaceView
import f.f0.r.b.f2
import f.f0.r.b.j4.z
import f.f0.r.b.o3
import f.f0.r.b.y2
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArraySet

/**
 * prepare fetches the media through the source factory (its cache) on a worker thread and reads
 * its duration and size from the MP4 header (mvhd, tkhd); the player is then ready, and while
 * playing its position follows the clock of the main thread to the end. A missing or unreadable
 * media is a source error.
 */
class ExoPlayer private constructor(private val factory: f2.MediaSourceFactory) : y2 {

    /** g = setMediaSourceFactory, a = build. */
    class Builder(private val context: Context) {
        private var factory: f2.MediaSourceFactory? = null

        fun g(factory: f2.MediaSourceFactory) = apply { this.factory = factory }

        fun a(): ExoPlayer = build()

        fun build() = ExoPlayer(factory ?: f2.a.e(context))
    }

    /**
     * Listeners always run on the main thread here; ExoPlayer uses the looper of the thread that
     * built it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArraySet<Player.Listener>()
    private var item: MediaItem? = null
    private var error: ExoPlaybackException? = null
    private var size = z(0, 0, 1f)
    private var durationMs = 0L
    private var lastTick = 0L
    private var released = false
    private var surface: SurfaceView? = null
    override var isPlaying = false
        private set
    override var playbackState = Player.STATE_IDLE
        private set
    override var volume = 1f
    override var currentPosition = 0L
        private set
    override var currentTimeline: o3? = null
        private set

    private val tick = object : Runnable {
        override fun run() {
            advance()
            if (currentPosition >= durationMs) {
                playing(false)
                state(Player.STATE_ENDED)
            } else {
                handler.postDelayed(this, 100)
            }
        }
    }

    override fun j(item: MediaItem) {
        this.item = item
    }

    override fun e(listener: Player.Listener) {
        listeners.add(listener)
    }

    override fun m(listener: Player.Listener) {
        listeners.remove(listener)
    }

    override fun a(): ExoPlaybackException? = error

    override fun k(): z = size

    override fun setVideoSurfaceView(view: SurfaceView?) {
        surface = view
    }

    override fun clearVideoSurfaceView(view: SurfaceView?) {
        if (surface == view) surface = null
    }

    override fun prepare() {
        val uri = item?.uri
        state(Player.STATE_BUFFERING)
        Thread {
            try {
                if (uri.isNullOrEmpty()) throw IOException("no media")
                val header = readHeader(factory.open(uri))
                handler.post {
                    if (released) return@post
                    durationMs = header.first
                    size = header.second
                    currentTimeline = o3(durationMs)
                    listeners.forEach { it.k(size) }
                    state(Player.STATE_READY)
                }
            } catch (e: IOException) {
                handler.post { if (!released) fail(e) }
            }
        }.start()
    }

    override fun play() {
        // A play() made before READY is dropped here; ExoPlayer keeps it and starts playing once
        // ready.
        if (playbackState != Player.STATE_READY || isPlaying) return
        lastTick = SystemClock.uptimeMillis()
        playing(true)
        handler.postDelayed(tick, 100)
    }

    override fun pause() {
        if (!isPlaying) return
        advance()
        handler.removeCallbacks(tick)
        playing(false)
    }

    override fun release() {
        released = true
        handler.removeCallbacks(tick)
        listeners.clear()
        isPlaying = false
        playbackState = Player.STATE_IDLE
    }

    private fun advance() {
        val now = SystemClock.uptimeMillis()
        currentPosition = minOf(durationMs, currentPosition + now - lastTick)
        lastTick = now
    }

    private fun playing(playing: Boolean) {
        isPlaying = playing
        val events = Player.Events(setOf(Player.EVENT_IS_PLAYING_CHANGED))
        listeners.forEach { it.a0(playing); it.H(this, events) }
    }

    private fun state(state: Int) {
        playbackState = state
        val events = Player.Events(setOf(Player.EVENT_PLAYBACK_STATE_CHANGED))
        listeners.forEach { it.z(state); it.H(this, events) }
    }

    private fun fail(e: IOException) {
        error = ExoPlaybackException.createForSource(e)
        playbackState = Player.STATE_IDLE
        val events = Player.Events(setOf(Player.EVENT_PLAYER_ERROR))
        listeners.forEach { it.H(this, events) }
    }

    /** The duration (ms) from the movie header and the size from the first track header. */
    private fun readHeader(file: File): Pair<Long, z> {
        val bytes = ByteBuffer.wrap(file.readBytes())
        val mvhd = find(bytes, "mvhd")
        // Only MP4 can be read here, while ExoPlayer also plays other containers such as WebM and
        // MPEG-TS.
        if (mvhd < 0) throw IOException("not an MP4: $file")
        val v1 = bytes.get(mvhd + 4).toInt() == 1
        val timescale = bytes.getInt(mvhd + if (v1) 24 else 16).toLong()
        val duration = if (v1) bytes.getLong(mvhd + 28) else bytes.getInt(mvhd + 20).toLong() and 0xffffffffL
        if (timescale <= 0) throw IOException("bad MP4 header: $file")
        val tkhd = find(bytes, "tkhd")
        // Only the first tkhd is read, and only in version 0, so an audio track listed first gives
        // 0x0; ExoPlayer reports the video track's size.
        val size = if (tkhd > 0 && bytes.get(tkhd + 4).toInt() == 0 && tkhd + 88 <= bytes.limit()) {
            z(bytes.getInt(tkhd + 80) ushr 16, bytes.getInt(tkhd + 84) ushr 16, 1f)
        } else z(0, 0, 1f)
        return duration * 1000 / timescale to size
    }

    private fun find(bytes: ByteBuffer, type: String): Int {
        val t = type.toByteArray()
        for (i in 4..bytes.limit() - 8) {
            if ((0..3).all { bytes.get(i + it) == t[it] }) return i
        }
        return -1
    }
}
