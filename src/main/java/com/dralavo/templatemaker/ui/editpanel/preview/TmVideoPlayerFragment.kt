package com.dralavo.templatemaker.ui.editpanel.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ycloud.api.videorecord.d_2
import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper
import com.ycloud.mediaprocess.v_2
import com.ycloud.ymrmodel.MediaSampleExtraInfo
import com.yy.skymedia.SkyEditPlayerView
import com.yy.skymedia.SkyTimeline
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The maker's player: plays the template (JSON) file's background video in a loop, with the filter group's effects and the music filter. */
class TmVideoPlayerFragment : Fragment() {

    interface PlayerCallback {
        fun onPrepared()
        fun onProgress(progress: Long, duration: Long)
        fun faceMeshAvatarLoaded()
        fun onRenderStart()
        fun onStartPlay()
        fun onStopPlay()
    }

    /** Where the video is drawn in the player view (the video fitted and centred), and who fills each frame's extra info. */
    inner class RenderManager {
        var left = 0
        var top = 0
        var right = 0
        var bottom = 0
        internal var mediaInfoListener: d_2? = null

        fun isPlaying() = playerView.isPlaying()

        fun setMediaInfoRequireListener(listener: d_2?) {
            mediaInfoListener = listener
        }
    }

    val renderMgr = RenderManager()
    val vFilterGroup = PlayerFilterSessionWrapper()
    var audioFilter: v_2? = null
        private set
    var videoVolume = 1f
        private set
    var musicVolume = 1f
        private set
    private var needFrequency = false
    private var timeline: SkyTimeline? = null
    private val callbacks = CopyOnWriteArrayList<PlayerCallback>()
    private val playerView by lazy { SkyEditPlayerView(requireContext()).apply { numberOfLoops = -1 } }

    /** Length of the video, ms. */
    val duration: Int get() = ((timeline?.duration ?: 0.0) * 1000).toInt()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = playerView.apply {
        onPlayStateListener = { _, state -> callbacks.forEach { if (state == SkyEditPlayerView.PlayState.Playback) it.onStartPlay() else it.onStopPlay() } }
        onProgressListener = { time, length ->
            if (needFrequency) renderMgr.mediaInfoListener?.a(MediaSampleExtraInfo())
            callbacks.forEach { it.onProgress((time * 1000).toLong(), (length * 1000).toLong()) }
        }
        onSurfaceHolderCallback = object : SkyEditPlayerView.OnSurfaceHolderCallback {
            override fun surfaceCreated(holder: SurfaceHolder?) {}
            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
                val video = timeline?.videoParams
                val scale = if (video == null || video.width <= 0 || video.height <= 0) 0f else minOf(1f * width / video.width, 1f * height / video.height)
                val w = ((video?.width ?: 0) * scale).toInt()
                val h = ((video?.height ?: 0) * scale).toInt()
                renderMgr.apply { left = (width - w) / 2; top = (height - h) / 2; right = left + w; bottom = top + h }
                callbacks.forEach { it.onPrepared() }
            }
            override fun surfaceDestroyed(holder: SurfaceHolder?) {}
        }
    }

    fun addPlayerCallback(callback: PlayerCallback) = callbacks.add(callback)

    fun removePlayerCallback(callback: PlayerCallback) = callbacks.remove(callback)

    /** Loads the template (a timeline's JSON form, paths relative to its folder) and shows its video. */
    fun setJsonFile(path: String) {
        val file = File(path)
        timeline = SkyTimeline.fromJson(file.readText(), file.parent)
        playerView.attachTimeline(timeline)
    }

    fun setNeedFrequency(need: Boolean) {
        needFrequency = need
    }

    /** Starts playing from the start once the player is prepared. */
    fun handlePrepared() {
        seekTo(0)
        startPlay()
        callbacks.forEach { it.onRenderStart() }
    }

    /** Draws the frame at the current position again (after an effect changed while paused). */
    fun renderLastFrame() = playerView.seek(playerView.currentTime)

    /** The audio filter that mixes the background music in. */
    fun setVideoFilter(filter: v_2) {
        audioFilter = filter
    }

    fun seekTo(position: Long) = playerView.seek(position / 1000.0)

    fun startPlay() = playerView.play()

    fun pause() = playerView.pause()

    fun isPlaying() = playerView.isPlaying()

    fun getVideoPath(): String? = timeline?.clips?.firstOrNull()?.path

    fun getCurrentPosition(): Long = (playerView.currentTime * 1000).toLong()

    /** The spectrum of the sound at the current position: the player here decodes no sound, so it is silence. */
    fun fillFrequencyData(data: FloatArray, size: Int) = data.fill(0f, 0, size)

    fun setVolume(musicVolume: Float, videoVolume: Float) {
        this.videoVolume = videoVolume
        this.musicVolume = musicVolume
    }

    override fun onDestroyView() {
        playerView.detachTimeline()
        super.onDestroyView()
    }
}
