/*
 * Drives the template editor's preview: it hosts a child TmVideoPlayerFragment, loads the template
 * JSON from the shared TemplateMakerViewModel into it, and forwards play, pause and seek calls.
 * Effects are added and removed by EffectContext. Each change updates the list of active contexts,
 * recomputes whether rhythm frequency data is needed, changes the player's filter group, and
 * redraws the last frame while paused. While frequency is needed, a media-info listener fills each
 * sample with 512 bytes of spectrum data. exportVideo builds an ExportVideoConfig from the same
 * player, filter group and background music and hands it to ExportVideoHandler.
 */
package com.dralavo.templatemaker.ui.editpanel.preview

import android.graphics.Rect
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.login.LoginService
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.bean.EffectContext
import com.dralavo.templatemaker.bean.EffectWrapper
import com.dralavo.templatemaker.export.ExportVideoCallback
import com.dralavo.templatemaker.export.ExportVideoConfig
import com.dralavo.templatemaker.export.ExportVideoHandler
import com.dralavo.templatemaker.export.ImagePicker
import com.dralavo.templatemaker.ui.TemplateMakerViewModel
import com.ycloud.api.videorecord.d_2
import com.ycloud.gpuimagefilter.utils.p_2
import com.ycloud.mediaprocess.v_2
import com.ycloud.ymrmodel.MediaSampleExtraInfo
import java.io.File
import startup.StartupHelper
import tv.athena.core.axis.Axis

public class TmEditPreviewFragment : BizBaseFragment() {

    public companion object {

        @JvmStatic
        public fun newInstance(): TmEditPreviewFragment {
            return TmEditPreviewFragment()
        }
    }

    private lateinit var mVideoPlayerFragment: TmVideoPlayerFragment
    private lateinit var templateMakerViewModel: TemplateMakerViewModel
    private lateinit var mExportVideoHandler: ExportVideoHandler
    private var rectListener: PreviewRectListener? = null

    /**
     * Null until setBackgroundMusic gets an existing file; exportVideo passes it into the export
     * media config.
     */
    private var musicPath: String? = null
    /**
     * Mirrors the last result of updateFrequencyRequirement and is copied into the export config,
     * so the export matches the preview's frequency setting.
     */
    private var frequencyEnabled = false

    /**
     * Active effects in the order they were added; updateFrequencyRequirement scans them all.
     */
    private val effectContexts = arrayListOf<EffectContext>()

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_tm_edit_preview
    }

    /**
     * The player fragment must exist in the layout before the cast;
     * StartupHelper.ensureInitialized runs before the template JSON is handed to the player.
     */
    override fun initData() {
        mExportVideoHandler = ExportVideoHandler(activity)
        mVideoPlayerFragment = childFragmentManager.findFragmentById(R.id.tmVideoPlayerFragment) as TmVideoPlayerFragment
        templateMakerViewModel = ViewModelProviders.of(activity as FragmentActivity).get(TemplateMakerViewModel::class.java)
        mVideoPlayerFragment.addPlayerCallback(playerCallback)

        StartupHelper.ensureInitialized()
        mVideoPlayerFragment.setJsonFile(templateMakerViewModel.getTemplateJsonFile().absolutePath)
    }


    /**
     * A context without a wrapper or uiInfoConf is ignored and is not added to the list.
     */
    public fun addEffect(effectContext: EffectContext?) {
        effectContext ?: return
        val wrapper = effectContext.wrapper ?: return
        val uiConf = wrapper.uiInfoConf ?: return

        // 重置seek
        seekTo(0)

        // The context is listed before its filter is applied, so it stays listed even if
        // applyEffectFilter returns early on a null matrix JSON.
        effectContexts.add(effectContext)
        updateFrequencyRequirement()
        applyEffectFilter(wrapper)
    }

    /**
     * needFrequency is true if any active context's uiInfoConf asks for it. return@forEach ends
     * only the current lambda call, so later contexts are still visited, but the flag never goes
     * back to false.
     */
    public fun updateFrequencyRequirement() {
        var needFrequency = false
        effectContexts.forEach {
            if (it.wrapper?.uiInfoConf?.needFrequency == true) {
                needFrequency = true
                return@forEach
            }
        }

        mVideoPlayerFragment.setNeedFrequency(needFrequency)
        // The media-info listener is installed only while some effect needs frequency data and is
        // cleared once none does.
        if (needFrequency) {
            frequencyEnabled = true
            mVideoPlayerFragment.renderMgr.setMediaInfoRequireListener(mediaInfoListener)
        } else {
            mVideoPlayerFragment.renderMgr.setMediaInfoRequireListener(null)
            frequencyEnabled = false
        }

    }


    /**
     * Wraps the wrapper's matrix JSON in a nested map under key 8 and passes it to the player's
     * filter group under the effect's id. Nothing is changed when the JSON is null.
     */
    public fun applyEffectFilter(effectWrapper: EffectWrapper) {
        val filterMap = hashMapOf<Int, Any>()
        val map = hashMapOf<String, Any>()

        val matrixJson = effectWrapper.matrixTransformJson()
        Log.d("TmEditPreviewFragment", "matrixInfo=${matrixJson}")
        if (matrixJson == null) return

        map[p_2.w] = matrixJson
        map[p_2.v] = 0L
        filterMap[8] = map

        val group = mVideoPlayerFragment.vFilterGroup

        group?.v(effectWrapper.effectId, filterMap)
        // 暂停时渲染最后一帧画面
        if (!mVideoPlayerFragment.renderMgr.isPlaying())
            mVideoPlayerFragment.renderLastFrame()
    }

    public fun removeEffect(effectContext: EffectContext?) {
        effectContext ?: return

        // Removal uses equals, so only the first matching context is dropped before the frequency
        // need is recomputed.
        effectContexts.remove(effectContext)
        updateFrequencyRequirement()

        // 删除特效
        mVideoPlayerFragment.vFilterGroup.p(effectContext.wrapper.effectId)
        // 移除后重新渲染当前最后一帧画面
        if (mVideoPlayerFragment.renderMgr.isPlaying())
            return
        mVideoPlayerFragment.renderLastFrame()
    }


    public fun setBackgroundMusic(musicFile: File) {
        // A missing file is ignored, so musicPath and the player's filter keep their earlier
        // values.
        if (musicFile.exists()) {
            musicPath = musicFile.absolutePath
            val filter = v_2(activity)
            filter.j(musicPath, 0f, 1f, 0)
            mVideoPlayerFragment.setVideoFilter(filter)
            // Playback restarts from 0 so video and the new music start together.
            mVideoPlayerFragment.seekTo(0)
        }
    }

    public fun exportVideo(
        outputPath: String,
        videoFps: Int,
        highQuality: Boolean,
        exportVideoCallback: ExportVideoCallback<String>
    ) {
        Log.d("TmEditPreviewFragment", "outputPath=$outputPath")
        val builder = ExportVideoConfig()

        // Without highQuality the quality keeps the default that ExportVideoConfig sets.
        if (highQuality) {
            builder.quality = 1
        }

        if (Axis.getService(LoginService::class.java) != null) {
            // uid falls back to 0 when the service returns no uid.
            builder.uid = Axis.getService(LoginService::class.java)?.getUid() ?: 0L
        }

        builder.mediaConfig = ImagePicker().apply {
            this.videoPath = mVideoPlayerFragment.getVideoPath()
            this.musicPath = this@TmEditPreviewFragment.musicPath
            this.videoVolume = 1f
            // Music volume is 0 and video volume 1 here, matching the player's setVolume(0f, 1f)
            // in onPrepared.
            this.musicVolume = 0f
        }

        builder.frequencyEnabled = frequencyEnabled
        builder.outputPath = outputPath
        builder.setFps(videoFps)
        builder.duration = mVideoPlayerFragment.duration.toLong()

        val out = File(outputPath)
        // Any existing file at outputPath is deleted before export starts.
        if (out.exists()) {
            out.delete()
        }
        // The export reuses the preview's filter group, so effects added or removed in the preview
        // are the ones exported.
        mExportVideoHandler.startExport(
            mVideoPlayerFragment.vFilterGroup,
            builder,
            exportVideoCallback
        )
    }

    public fun startPlay() {
        mVideoPlayerFragment.startPlay()
    }

    public fun pausePlayback() {
        mVideoPlayerFragment.pause()
    }

    public fun seekTo(pos: Long) {
        mVideoPlayerFragment.seekTo(pos)
    }

    public fun isPlaying(): Boolean {
        return mVideoPlayerFragment.isPlaying()
    }

    /**
     * Does nothing for a null sample; otherwise it reads 512 floats of frequency data from the
     * player and stores them as bytes.
     */
    private fun fillRhythmFrequency(mediaSampleExtraInfo: MediaSampleExtraInfo?) {
        if (mediaSampleExtraInfo != null) {
            val rawData = FloatArray(512)
            val targetData = ByteArray(512)
            mVideoPlayerFragment.fillFrequencyData(rawData, rawData.size)

            for (i in rawData.indices) {
                // 截断为字节，值大于127时按无符号存储
                val value = (rawData[i] * 255).toInt().toByte()
                if (value in Byte.MIN_VALUE..Byte.MAX_VALUE) {
                    targetData[i] = value
                }
            }
            mediaSampleExtraInfo.setRhythmFrequencyData(targetData)

        }
    }

    private val playerCallback = object : TmVideoPlayerFragment.PlayerCallback {
        override fun onPrepared() {
            Log.d("TmEditPreviewFragment", "onPrepared() called")
            val rect = Rect()
            // Sends the render bounds to rectListener, then hands the filter group to the view
            // model before calling onPlayerPrepared.
            mVideoPlayerFragment.also { player ->
                val display = player.renderMgr
                rect.set(display.left, display.top, display.right, display.bottom)
                rectListener?.onRectChanged(rect)
                player.setVolume(0f, 1f)
                player.handlePrepared()
                templateMakerViewModel.setFilterGroup(player.vFilterGroup)
                templateMakerViewModel.onPlayerPrepared()
            }
        }

        override fun onProgress(progress: Long, duration: Long) {
        }

        override fun faceMeshAvatarLoaded() {
            Log.d("TmEditPreviewFragment", "faceMeshAvatarLoaded() called")
        }

        override fun onRenderStart() {
            Log.d("TmEditPreviewFragment", "onRenderStart() called")
        }

        override fun onStartPlay() {
            Log.d("TmEditPreviewFragment", "onStartPlay() called")
            // playingState follows the player's start and stop callbacks.
            templateMakerViewModel.playingState.value = true
        }

        override fun onStopPlay() {
            Log.d("TmEditPreviewFragment", "onStopPlay() called")
            templateMakerViewModel.playingState.value = false
        }
    }

    private val mediaInfoListener = object : d_2 {
        // Reuses b with the player's current position; b ignores the pts and only fills the
        // frequency data.
        override fun a(extraInfo: MediaSampleExtraInfo?) {
            b(extraInfo, mVideoPlayerFragment.getCurrentPosition())
        }

        override fun b(extraInfo: MediaSampleExtraInfo?, pts: Long) {
            fillRhythmFrequency(extraInfo)
        }
    }

    public fun cancelExport() {
        mExportVideoHandler.cancel() // 取消导出
    }

    override fun onDestroyView() {

        mVideoPlayerFragment.removePlayerCallback(playerCallback)
        // The view model's filter group is cleared here so it is not used after the view is gone.
        templateMakerViewModel.setFilterGroup(null)

        super.onDestroyView()
    }

    public interface PreviewRectListener {
        public fun onRectChanged(rect: Rect)
    }
}
