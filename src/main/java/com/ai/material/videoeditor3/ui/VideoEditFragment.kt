/*
 * Drives a template-based video editing screen built from two child fragments: a user-input panel
 * and a video player, both looked up by tag. onCreate loads the VideoEditOptions argument into the
 * view model. onViewCreated builds the player timeline from it. When the prepare LiveData reports
 * no error, the input panel is configured and preview starts. Edits reported by the panel go
 * through onModificationCollected, which either just restarts playback or reloads the affected
 * effects first. Both export and the round trip to the professional editor first require the
 * panel's input to pass validation.
 */
package com.ai.material.videoeditor3.ui

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import analytics.Analytics
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.Modification
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.playerview.VideoPlayerFragment
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.interfaces.PreviewControl
import com.yy.bi.videoeditor.mediapicker.MusicBean
import com.yy.bi.videoeditor.utils.FileUtils
import com.yy.skymedia.SkyEffect
import export.ExportCallback
import app.ui.action.ModificationListener
import app.log2.Logger
import java.io.File
import java.security.InvalidParameterException
import java.util.HashMap
import java.util.HashSet
import com.yy.bi.videoeditor.utils.PathUtils

class VideoEditFragment : VEBaseFragment(), PreviewControl {

    /**
     * Scoped to this fragment; the getter below resolves it lazily, so it is usable from onCreate
     * onward.
     */
    private val viewModelLazy = viewModels<VideoEditViewModel>()
    val viewModel get() = viewModelLazy.value
    private var playerFragment: VideoPlayerFragment? = null
    /**
     * Assigned only in onViewCreated, so it stays null before the view exists.
     */
    var inputFragment: UserInputFragment? = null
        private set

    fun setWatermarkBtnVisible(visible: Boolean, listener: View.OnClickListener?) {
        playerFragment?.setWatermarkBtnVisible(visible, listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return AppServices.getInstance().getLayoutInflater(this)
            .inflate(R.layout.video_editor_3_video_edit_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These non-null casts throw if the inflated layout lacks a child fragment with either
        // tag, so the layout must declare both.
        inputFragment = childFragmentManager.findFragmentByTag(
            "user_input_fragment"
        ) as UserInputFragment

        playerFragment = childFragmentManager.findFragmentByTag(
            "video_player_fragment"
        ) as VideoPlayerFragment

        // Must run before the block below, which reads the sky timeline the player builds here.
        playerFragment?.initTimeline(viewModel.getSkyTimelineJSON(),
            viewModel.getTimelineConfig(),
            viewModel.getInputResourcePath())

        if (viewModel.hasTimeline()) {
            playerFragment?.getTimeline()?.getSkyTimeline()?.also {
                // The !! throws if the options cannot resolve this resource path.
                val timelinePath = viewModel.getEditOption().getResAbsolutePath("timeline0.sky")!!
                FileUtils.writeText(timelinePath, it.saveToJson(viewModel.getInputResourcePath()))
            }
        }
        val option = viewModel.getEditOption()
        playerFragment?.setWatermarkBtnVisible(option.isShowWaterMaterBtn, option.watermarkBtnListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A null emission means preparation succeeded; any non-null value is an error whose uiTips
        // is shown instead of starting playback.
        viewModel.prepare().observe(viewLifecycleOwner, Observer {
            if (it == null) {
                if (!initUserInputFragment()) {
                    return@Observer
                }
                //准备成功，播放视频
                playPreview()
            } else {
                showToast(it.uiTips)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated, which reads timeline data from the view model. A missing
        // argument, or one of another type, throws InvalidParameterException.
        viewModel.load((arguments?.getSerializable("EDIT_OPTIONS") as? VideoEditOptions)
            ?: throw InvalidParameterException("VideoEditOptions param can not be null"))
    }

    /**
     * Returns false only when a VideoEditException is thrown; if inputFragment is null the block
     * is skipped and true is still returned.
     */
    fun initUserInputFragment(): Boolean {
        try {
            inputFragment?.run {
                setInputList(viewModel.getInputBeanList())

                setInputResourcePath(viewModel.getInputResourcePath())

                setVideoInputBean(viewModel.getEditOption().videoInputBean)

                setMaterialInfo(viewModel.getMaterialId(), viewModel.getMaterialName())

                setPresetInputData(viewModel.getEditOption().presetInputData)

                setOnUIChangedListener(object : ModificationListener {

                    // Pausing here keeps playback stopped while the panel edits inputs; onCancel
                    // resumes it only if the panel is still attached.
                    override fun preChanged() {
                        pausePreview()
                    }

                    override fun onChanged(collector: ModificationCollector) {
                        this@VideoEditFragment.onModificationCollected(collector)
                    }

                    override fun onCancel() {
                        if (this@run.isAdded) {
                            playPreview()
                        }
                    }
                })

                // 如果支持专业编辑，则显示专业编辑入口
                if (viewModel.getEditOption().showProEditEntry == 1) {
                    setShowProEditEntry(true) {
                        startProEdit()
                    }
                }

                // Called after every setter above, so the panel is initialised with all of its
                // data already set.
                init()
            }
        } catch (e: VideoEditException) {
            Logger.e("VideoEditFragment", "initUserInputFragment failed", e)
            showToast(e.uiTips)
            return false
        }
        return true
    }

    override fun playPreview() {
        playerFragment?.startPlay()
    }

    override fun pausePreview() {
        playerFragment?.pause()
    }

    /**
     * On invalid input or with no player this returns without ever calling the callback.
     */
    fun exportVideo(outputFile: File, isHadWater: Boolean, callback: ExportCallback?) {
        val checkValid = inputFragment?.checkInputValuesValidity(true) == true
        if (!checkValid) {
            return
        }
        val player = playerFragment ?: return

        // Wrapping the callback in ExportListener adds a tracking event when the export succeeds.
        player.exportVideo(
            outputFile,
            viewModel.buildEncodingParams(player.getTimeline().getSkyTimeline()),
            isHadWater,
            ExportListener(callback, viewModel.getEditOption())
        )
    }

    fun isPlayerVisible(outRect: Rect?): Boolean {
        // getGlobalVisibleRect fills outRect; the result is true only when the player view has an
        // on-screen area and this fragment is visible.
        return playerFragment?.view?.getGlobalVisibleRect(outRect) == true && isVisible
    }

    /**
     * 跳转到专业编辑
     */
    fun startProEdit() {
        val vif = inputFragment ?: return
        if (!vif.checkInputValuesValidity(true)) {
            return
        }
        // The panel's component state travels to the professional editor in this bundle and comes
        // back through onActivityResult.
        val bundle = Bundle().apply {
            inputFragment?.saveComponentState(this)
        }
        AppServices.getInstance().getProEditService()
            ?.startProEditorForResult(this, viewModel.getEditOption(), bundle, REQUEST_CODE_PRO_EDIT)
        Analytics.getInstance().onEvent("MaterialProEditEntryClick", viewModel.getMaterialId())
    }

    fun onModificationCollected(collector: ModificationCollector) {
        // Test materials skip reloading effects: playback restarts if the player is on screen,
        // otherwise it pauses and rewinds to 0.
        if (viewModel.getEditOption().isTestMaterial) {
            if (isPlayerVisible(Rect())) {//只有在可见的情况才播放
                pausePreview()
                playPreview()
            } else {//不可见情况直接跳转到视频开始
                pausePreview()
                playerFragment?.seekTo(0)
            }
        } else {
            updatePreview(collector)
            playPreview()
        }
    }

    /**
     * Each modification takes its skyNames from the resource bean found by its srcPath. A name
     * with no matching effect in the player reloads the sky resource and audio right away, once
     * per such name. A matching effect queues only the first modification that touches it.
     * Example: if mods A and B both map to effect E, only A is queued.
     */
    fun updatePreview(collector: ModificationCollector) {
        val player = playerFragment ?: return
        val modifiedMap = HashSet<SkyEffect>()
        val modificationNeedResetKeep = HashSet<Modification>()
        collector.getModifications().forEach { mod ->
            viewModel.getResBean(mod.srcPath)?.apply {
                mod.skyName = skyNames
            }?.skyNames?.forEach { skyName ->
                val effect = player.findFilterByName(skyName)
                if (effect == null) {
                    player.reloadSkyResByNames(mod)
                    reloadAudioClips(mod, player)
                } else {
                    if (!modifiedMap.contains(effect)) {
                        modifiedMap.add(effect)
                        modificationNeedResetKeep.add(mod)
                    }
                }
            }
        }
        // Filter reloads wait until every modification has been scanned, and each one receives the
        // whole collector.
        modificationNeedResetKeep.forEach {
            player.reloadFilterByNames(it, collector, viewModel.getUiInfoMap())
        }
    }

    fun reloadAudioClips(mod: Modification, player: VideoPlayerFragment) {
        // Only the first entry of the UI info map is consulted. Among its audio-enabled videos,
        // one whose filePath is a string prefix of srcPath matches; for example, "/res/v1" matches
        // "/res/v1.mp4". Its audio is then reloaded using the normalized path.
        viewModel.getUiInfoMap().values.firstOrNull()?.videoConfig?.videos?.filter {
            it.audioEnable
        }?.also {
            it.forEach {
                if (!it.filePath.isNullOrBlank() && mod.srcPath.startsWith(it.filePath)) {
                    player.reloadSkyAudioClipByVideoPath(PathUtils.normalize(it.filePath), mod)
                }
            }
        }
    }

    fun getFirstVideoPath(): String? = inputFragment?.getFirstVideoPath()

    fun cancelExport() {
        playerFragment?.cancelExport()
    }

    fun getInputImages(): List<String>? = inputFragment?.getInputImages()

    fun getInputMusic(): MusicBean? = inputFragment?.getInputMusic()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The pro edit service may be absent, and then a null bundle is passed on for restoring.
        if (requestCode == REQUEST_CODE_PRO_EDIT) {
            val bundle = AppServices.getInstance().getProEditService()?.parseUserInputData(resultCode, data)
            inputFragment?.restoreComponentState(bundle)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any export still running is cancelled before the view model's popTimelineUse is called.
        cancelExport()
        viewModel.popTimelineUse()
    }

    companion object {

        /**
         * Links the request made in startProEdit to the result handled in onActivityResult.
         */
        private const val REQUEST_CODE_PRO_EDIT = 1859  //专业编辑

        /**
         * Stores the options under the same key that onCreate reads back.
         */
        @JvmStatic
        fun create(editOption: VideoEditOptions): VideoEditFragment {
            return VideoEditFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("EDIT_OPTIONS", editOption)
                }
            }
        }
    }

    /**
     * Forwards each callback to a delegate that may be null. onSuccess also reports the material's
     * name, id and source after notifying the delegate.
     */
    class ExportListener(
        private val delegate: ExportCallback?,
        private val options: VideoEditOptions
    ) : ExportCallback {

        override fun onProgress(progressRate: Int) {
            delegate?.onProgress(progressRate)
        }

        override fun onSuccess(outputFile: File) {
            delegate?.onSuccess(outputFile)
            val extraInfo: MutableMap<String, String> = HashMap()
            extraInfo["material_name"] = options.materialName
            extraInfo["material_id"] = options.materialId
            extraInfo["sdkEngine"] = "1"
            extraInfo["from"] = "material_edit"
            extraInfo["material_source_from"] = options.sourceFrom.toString()
            AppServices.getInstance().getEventTracker().onEvent("MaterialLocalVideoEditResultSuccess", extraInfo)
        }

        override fun onCancelExport() {
            delegate?.onCancelExport()
        }

        override fun onError(code: Int, reason: String) {
            delegate?.onError(code, reason)
        }

        override fun onPreExport() {
            delegate?.onPreExport()
        }
    }
}
