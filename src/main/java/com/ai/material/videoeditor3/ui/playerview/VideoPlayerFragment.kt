/*
 * Hosts a SkyEditPlayerView that plays a timeline owned by a TimelineController, and passes track,
 * filter, clip and export calls through to that timeline. The player is assigned in onViewCreated
 * and the controller in initTimeline, so initTimeline must run before onResume, onPause or
 * onDestroy read timelineController. Controllers are shared through TimelineCache keyed by the
 * input resource path, and the cache entry is released in onDestroy. Playback requests that arrive
 * before the surface is ready are held in flags and replayed when the surface appears. The
 * player's Pause and Playback states are mirrored into the play button's visibility and into
 * isPlayingLiveData.
 */
package com.ai.material.videoeditor3.ui.playerview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.timeline.TimelineCache
import com.ai.material.videoeditor3.timeline.TimelineController
import com.ai.material.videoeditor3.ui.VEBaseFragment
import com.ai.material.videoeditor3.ui.collector.Modification
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.skymedia.SkyAudioTrack
import com.yy.skymedia.SkyEditPlayerView
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEffectDescriptor
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyTrack
import com.yy.skymedia.SkyVideoTrack
import export.ExportCallback
import logging.Logger
import app.ui.action.SurfaceCallbackAdapter
import java.io.File

open class VideoPlayerFragment : VEBaseFragment(), VideoPlayerApi.PlayerStartListener,
    VideoPlayerApi.PlayerStateListener, VideoPlayerApi.PlayerProgressListener {

    /**
     * Gates the play button in two ways: its visibility, and whether play-state changes and
     * onPause may toggle it.
     */
    private var enablePlayButton: Boolean = true

    /**
     * Only limits tapping the player surface; the play button still pauses and resumes whatever
     * this is set to.
     */
    private var enableTouchToPause: Boolean = true

    /**
     * Written with postValue, so it may be updated from a non-main thread; it only changes on the
     * player's Pause and Playback states.
     */
    private val _isPlayingLiveData = MutableLiveData<Boolean>()
    val isPlayingLiveData: LiveData<Boolean> = _isPlayingLiveData

    private val viewModel by viewModels<VideoPlayerViewModel>()

    private lateinit var player: SkyEditPlayerView
    private lateinit var timelineController: TimelineController
    /**
     * Set when startPlay runs before the surface is ready, or when the surface is destroyed while
     * playing. Cleared by a successful startPlay or by pause.
     */
    private var needPlayWhenPrepared = false
    /**
     * Tracks surface readiness as reported by onSurfaceAvailable, and is reset to false in
     * surfaceDestroyed.
     */
    private var isPlayerPrepared = false
    /**
     * Recorded in onPause and read in onResume, so playback resumes only if it was running when
     * the fragment paused.
     */
    private var needPlayWhenResume = false

    /**
     * Before the view exists, view is null and only the field changes; onViewCreated then applies
     * the stored value to the button.
     */
    override fun setEnablePlayButton(enablePlayButton: Boolean) {
        this.enablePlayButton = enablePlayButton
        view?.findViewById<View>(R.id.playButton)?.isVisible = this.enablePlayButton
    }

    override fun setEnableTouchToPause(enableTouchToPause: Boolean) {
        this.enableTouchToPause = enableTouchToPause
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.video_editor_3_video_player_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        player = view.findViewById(R.id.skyEditPlayerView)
        // A tap on the surface can only pause, never start playback.
        player.setOnClickListener {
            if (isPlaying() && enableTouchToPause) {
                pause()
            }
        }
        val playButton = view.findViewById<ImageView>(R.id.playButton)
        playButton?.isVisible = enablePlayButton
        // Toggles playback; resume continues from the current position rather than restarting at
        // zero.
        playButton?.setOnClickListener {
            if (isPlaying()) {
                pause()
            } else {
                resume()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.info(TAG, "onDestroy() is called.")
        // Cancels any running export first, then stops playback, then drops this controller's
        // TimelineCache entry by its cacheKey.
        cancelExport()
        pause()
        TimelineCache.release(timelineController.cacheKey)
    }

    override fun onResume() {
        super.onResume()
        // Reattaches because onPause detaches the timeline each time.
        player.attachTimeline(timelineController.skyTimeline)
        if (needPlayWhenResume) {
            resume()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses before detaching and records whether playback should come back in onResume.
        if (isPlaying()) {
            pause()
            if (enablePlayButton) {
                // Shown here as well as in the Pause state callback, so the button is visible even
                // if that callback does not arrive before detachTimeline.
                view?.findViewById<View>(R.id.playButton)?.isVisible = true
            }
            needPlayWhenResume = true
        } else {
            needPlayWhenResume = false
        }
        player.detachTimeline()
    }

    /**
     * @param inputResPath 缓存数据的path
     */
    override fun initTimeline(json: SkyTimelineJSON?, config: TimelineConfig?, inputResPath: String) {
        // A cached controller for the same inputResPath is reused as is, so json and config are
        // not applied in that case.
        if (TimelineCache.isCached(inputResPath)) {
            timelineController = TimelineCache.getCached(inputResPath)!!
        } else {
            val skyCachePath = appContext.cacheDir.absolutePath + File.separator + "sky_material_cache"
            timelineController = TimelineController(inputResPath, skyCachePath).apply {
                setup(json, config)
            }
            TimelineCache.putCached(inputResPath, timelineController)
        }
        // Listeners are attached on every call, so calling initTimeline again replaces the
        // previous callbacks on the player.
        player.apply {
            attachTimeline(timelineController.skyTimeline)
            numberOfLoops = -1
            onPlayStateListener = { playerView, playState ->
                when (playState) {
                    SkyEditPlayerView.PlayState.Pause -> {
                        if (enablePlayButton) {
                            view?.findViewById<View>(R.id.playButton)?.isVisible = true
                        }
                        _isPlayingLiveData.postValue(false)
                    }
                    SkyEditPlayerView.PlayState.Playback -> {
                        if (enablePlayButton) {
                            view?.findViewById<View>(R.id.playButton)?.isVisible = false
                        }
                        _isPlayingLiveData.postValue(true)
                    }
                    else -> {}
                }
            }
            onCompletionListener = {
                Logger.debug(TAG, "onCompletionListener() called")
            }
            onProgressListener = { position, duration ->
            }
            onSurfaceHolderCallback = object : SurfaceCallbackAdapter() {
                // This is where a startPlay that was deferred because the surface was not ready
                // actually starts.
                override fun onSurfaceAvailable(isPrepared: Boolean) {
                    Logger.info(TAG, "onSurfaceChanged, isPrepared=$isPrepared, needPlay=$needPlayWhenPrepared")
                    isPlayerPrepared = isPrepared
                    if (isPrepared && needPlayWhenPrepared) {
                        startPlay()
                    }
                }

                override fun surfaceDestroyed(holder: SurfaceHolder?) {
                    super.surfaceDestroyed(holder)
                    isPlayerPrepared = false
                    // Playback restarts (from 0, as startPlay seeks there) when the surface comes
                    // back only if it was still running when the surface went. A pause stays; after
                    // onPause, onResume continues from where it stopped.
                    needPlayWhenPrepared = isPlaying()
                }
            }
        }
    }

    fun getTimeline(): TimelineController {
        return timelineController
    }

    fun isPlaying(): Boolean {
        return player.isPlaying()
    }

    override val tracks: Array<SkyTrack>?
        get() = timelineController.skyTimeline.tracks

    override fun appendVideoTrack(): SkyVideoTrack? {
        return timelineController.skyTimeline.appendVideoTrack()
    }

    override fun appendAudioTrack(): SkyAudioTrack? {
        return timelineController.skyTimeline.appendAudioTrack()
    }

    override fun removeTrack(track: SkyTrack) {
        timelineController.skyTimeline.removeTrack(track)
    }

    /**
     * The timeline's duration in seconds is converted to milliseconds and truncated, e.g. 12.3456
     * s gives 12345.6, which becomes 12345.
     */
    override val timeLineDurationMs: Long
        get() = (timelineController.skyTimeline.duration * 1000).toLong()

    override val videoDurationMs: Long
        get() = (timelineController.skyTimeline.videoDuration * 1000).toLong()

    /**
     * Reads the timeline's currentTime, unlike currentPositionMs below.
     */
    override val currentTimeMs: Long
        get() = (timelineController.skyTimeline.currentTime * 1000).toLong()

    /** 这里使用 player 的播放进度 */
    val currentPositionMs: Long
        get() = (player.currentTime * 1000).toLong()

    override val audioDurationMs: Long
        get() = (timelineController.skyTimeline.audioDuration * 1000).toLong()

    /**
     * Overrides the -1 set in initTimeline, so call it after initTimeline.
     */
    fun setNumberOfLoops(numberOfLoops: Int) {
        player.numberOfLoops = numberOfLoops
    }

    override fun numberOfTracks(): Int {
        return timelineController.skyTimeline.numberOfTracks()
    }

    override fun findTrackByName(name: String): SkyTrack? {
        return timelineController.skyTimeline.findTrackByName(name)
    }

    override fun findFilterByName(name: String?): SkyEffect? {
        if (name == null) return null
        // A null name or an unknown name returns null, as does any object without objectType 3
        // that is also a SkyEffect.
        val obj = timelineController.skyTimeline.findObjectByName(name) ?: return null
        if (obj.objectType == 3 && obj is SkyEffect) {
            return obj
        }
        return null
    }

    override fun addFilter(descriptor: SkyEffectDescriptor?): SkyEffect? {
        return descriptor?.let { timelineController.skyTimeline.addEffect(it) }
    }

    override fun removeFilter(effect: SkyEffect?) {
        timelineController.removeEffect(effect)
    }

    /**
     * For each name that resolves to a filter, the effect's "effectPath" param is used as the key
     * into map. The UI config passed on is null when map is null, the path is missing or the key
     * is absent.
     */
    override fun reloadFilterByNames(mo: Modification, modificationCollector: ModificationCollector, map: Map<String, UIInfoConf?>?) {
        Logger.info(TAG, "reloadFilterByNames() ${mo.skyName}")
        mo.skyName?.forEach {
            findFilterByName(it)?.let { effect ->
                val path: String? = effect.params?.get("effectPath") as String?
                timelineController.reloadFilter(effect, modificationCollector, map?.let { path?.let { map[path] } })
            }
        }
    }

    /**
     * Runs reloadClipsByNames and then updateClipsByNames with the same arguments. Any exception
     * is logged and swallowed, so a failure in the update step leaves the reload already applied.
     */
    override fun reloadSkyResByNames(mo: Modification) {
        Logger.info(TAG, "reloadClipByNames() ${mo.skyName}")
        try {
            val names = mo.skyName ?: return
            timelineController.reloadClipsByNames(
                names,
                mo.dstPath,
                mo.trimStartTimeMs,
                mo.trimEndTimeMs,
                TimelineController.computeLayout(mo.rect, mo.srcWidth, mo.srcHeight),
                mo.outputWidth,
                mo.outputHeight
            )
            timelineController.updateClipsByNames(
                names,
                mo.dstPath,
                mo.trimStartTimeMs,
                mo.trimEndTimeMs,
                TimelineController.computeLayout(mo.rect, mo.srcWidth, mo.srcHeight),
                mo.outputWidth,
                mo.outputHeight
            )
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "reloadByNames() failed. skyName = ${mo.skyName}", e)
        }
    }

    fun reloadSkyAudioClipByVideoPath(optPath: String, mo: Modification) {
        // Only the first name starting with optPath is updated, even if several match; the trim
        // and layout fields of mo are not used.
        val skyName = timelineController.skyNames.firstOrNull { name ->
            name.startsWith(optPath)
        }
        if (skyName == null || skyName.isBlank()) {
            return
        }
        Logger.info(TAG, "reloadSkyResByOptPath() ${mo.skyName}")
        try {
            timelineController.updateSkyRes(listOf(skyName), mo.dstPath)
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "reloadSkyResByOptPath() failed. skyName = $skyName", e)
        }
    }

    /**
     * Always restarts from position 0. If the surface is not ready, the request is kept for
     * onSurfaceAvailable. If the fragment is not visible, the request is dropped without setting
     * the flag.
     */
    fun startPlay() {
        if (!isPlayerPrepared) {
            Logger.info(TAG, "play() is called, but the player not ready.")
            needPlayWhenPrepared = true
            return
        }
        if (!isVisible) {
            Logger.info(TAG, "play() is called, but fragment is not visible")
            return
        }
        player.seek(0.0)
        player.play()
        Logger.info(TAG, "play() is called normally.")
        needPlayWhenPrepared = false
    }

    /**
     * Clears needPlayWhenPrepared, so a pause also cancels a deferred startPlay. player.pause is
     * skipped while the surface is not ready.
     */
    fun pause() {
        if (!isVisible) {
            Logger.info(TAG, "pause() is called, but fragment is not visible")
            return
        }
        if (isPlayerPrepared) {
            player.pause()
        }
        Logger.info(TAG, "pause() is called normally.")
        needPlayWhenPrepared = false
    }

    /**
     * Plays from the current position without checking isPlayerPrepared, unlike startPlay.
     */
    fun resume() {
        if (!isVisible) {
            Logger.info(TAG, "resume() is called, but fragment is not visible")
            return
        }
        player.play()
    }

    fun seekTo(position: Long) {
        if (!isVisible) {
            Logger.info(TAG, "seekTo() is called, but fragment is not visible")
            return
        }
        // The position is in milliseconds and the player takes seconds, e.g. 1500 becomes 1.5.
        player.seek(position / 1000.0)
    }

    override fun exportVideo(file: File, encodingParams: SkyEncodingParams, isHadWater: Boolean, callback: ExportCallback?) {
        // The export runs on the controller's live skyTimeline through the view model, so
        // cancelExport reaches it via requestCancel.
        viewModel.exportVideo(timelineController.skyTimeline, file, encodingParams, isHadWater, callback)
    }

    override fun cancelExport() {
        viewModel.requestCancel()
    }

    companion object {
        private const val TAG = "VideoPlayerFragment"
    }

    override fun setWatermarkBtnVisible(isVisible: Boolean, callback: View.OnClickListener?) {
        val rootView = this.view ?: return
        val watermarkWidgetLayout = rootView.findViewById<ViewGroup>(R.id.watermarkLayout)
        // Returns without changes when there is no view, no watermark service, or the service
        // gives no view.
        val watermarkView = AppServices.getInstance().watermarkService?.createWatermarkView(watermarkWidgetLayout) ?: return
        // The view is only added when it has no parent, so it is not added again on repeated calls
        // that return the same view.
        if (watermarkView.parent == null) {
            watermarkWidgetLayout.addView(watermarkView)
        }
        // Visibility and the click listener change together; hiding the layout also removes the
        // callback.
        if (isVisible) {
            watermarkWidgetLayout.isVisible = true
            watermarkWidgetLayout.setOnClickListener(callback)
        } else {
            watermarkWidgetLayout.isVisible = false
            watermarkWidgetLayout.setOnClickListener(null)
        }
    }
}
