/*
 * Wires the view model's LiveData results to the player and the panel. A panel click sets
 * effectItemClickResult, addEffect posts an EffectContext to addEffectResult, and onEffectAdded
 * puts it in the panel and pushes an undo step; removals flow back through removeEffectsResult the
 * same way. Export runs the player's export under a progress dialog, then packs the config and
 * material into exportSaveConfZipResult, whose observer opens the result screen.
 */
package com.ai.material.pro.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.ui.action.ModificationListener
import com.ai.material.pro.IProCallback
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.playerview.VideoPlayerProFragment
import com.ai.material.pro.ui.panel.ProEffectMainViewModel
import com.ai.material.pro.ui.panel.ProMainPanelFragment
import com.ai.material.proeditor.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.dralavo.commonutil.util.ToastUtil
import export.ExportCallback
import java.io.File
import tv.athena.core.axis.Axis

/**
 * The pro editor: the preview (VideoPlayerProFragment, with undo and redo) over the panel
 * (ProMainPanelFragment). An effect picked in the panel is added to the session's timeline; the
 * export makes the video and the material package, which go to the app's result screen to be posted.
 */
class ProVideoEditFragment : ProBaseFragment(), ModificationListener, ProMainPanelFragment.OnCustomEffectCallback {
    private val viewModel: ProVideoEditViewModel by activityViewModels()
    private val effectMainViewModel: ProEffectMainViewModel by activityViewModels()

    /**
     * Looked up on every access and cast without a check, so this is usable only once the layout's
     * child fragments exist.
     */
    val player: VideoPlayerProFragment
        get() = childFragmentManager.findFragmentByTag("video_player_fragment") as VideoPlayerProFragment

    val panel: ProMainPanelFragment
        get() = childFragmentManager.findFragmentById(R.id.panel_fragment) as ProMainPanelFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.material_pro_video_edit_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The player is given the template's timeline first; opening the session then restores the
        // custom effects, and a failed open closes the screen.
        player.initTimeline(viewModel.skyTimelineJSON, viewModel.timelineConfig, viewModel.getInputResourcePath())
        viewModel.openEditSession().observe(viewLifecycleOwner) { opened ->
            if (opened) viewModel.restoreCustomEffect() else activity?.finish()
        }
        viewModel.effectItemClickResult.observe(viewLifecycleOwner) { item ->
            viewModel.addEffect(player.getTimeline(), item, viewModel.addEffectResult)
        }
        viewModel.addEffectResult.observe(viewLifecycleOwner) { context -> onEffectAdded(context) }
        viewModel.removeEffectsResult.observe(viewLifecycleOwner) { list ->
            list?.forEach { panel.removeCustomEffect(it) }
            player.push()
        }
        viewModel.exportSaveConfZipResult.observe(viewLifecycleOwner) { param ->
            if (param == null) return@observe ToastUtil.showShortText(getString(R.string.material_pro_export_failed))
            viewModel.reportMakeSuccess()
            // The result screen comes from the IProCallback service, and with no service nothing
            // opens; a null materialId is passed as "".
            Axis.getService(IProCallback::class.java)?.gotoResultActivity(requireActivity(), ProMaterialPostParam(
                param.materialId ?: "", param.patternId, param.config, param.minVersion, param.effectResultVideoPath, param.proMaterialLocalPath
            ))
        }
        view.findViewById<View>(R.id.undoBtn).setOnClickListener { player.resetToPrevious() }
        view.findViewById<View>(R.id.redoBtn).setOnClickListener { player.resetToNext() }
        view.findViewById<View>(R.id.exportBtn).setOnClickListener { export() }
    }

    private fun onEffectAdded(context: EffectContext) {
        viewModel.showAddEffectLoading.value = false
        val type = context.config.item.effType
        // actionType 1 allows one effect per type: the earlier effect of this type is removed and
        // the new wrapper is saved as the type's current one. For example, adding a second effect
        // of type X removes the first before the panel shows the new one.
        if (context.config.item.actionType == 1) {
            effectMainViewModel.getSingleActionEffectByType(type)?.let { viewModel.removeEffects(listOf(it)) }
            effectMainViewModel.saveSingleActionEffectItem(type, context.wrapper)
        }
        panel.addCustomEffect(context)
        player.push()
    }

    /** Exports the edited timeline, then the session's config and material package. */
    fun export() {
        // isExportingVideo returns a nullable Boolean, and only true blocks a second export.
        if (viewModel.isExportingVideo() == true) return
        viewModel.reportMakeClick()
        // The file goes to cacheDir/pro_export/<materialId>_<current millis>.mp4, so each export
        // gets a new name.
        val out = File(requireContext().cacheDir, "pro_export/${viewModel.proVideoOptions.materialId}_${System.currentTimeMillis()}.mp4")
        out.parentFile?.mkdirs()
        val dialog = MaterialMakeProgressDialog(requireActivity())
        dialog.show()
        // Status goes EXPORT_PRE, then EXPORT_PROGRESS on each progress call, and ends at
        // EXPORT_SUCCESS, EXPORT_ERR, or EXPORT_NONE on cancel.
        viewModel.exportVideoStatus = ProVideoEditViewModel.ExportStatus.EXPORT_PRE
        player.exportVideo(out, viewModel.getExportEncodingParams(), true, object : ExportCallback {
            override fun onPreExport() {}

            override fun onProgress(progress: Int) {
                viewModel.exportVideoStatus = ProVideoEditViewModel.ExportStatus.EXPORT_PROGRESS
                dialog.setProgress(progress)
            }

            override fun onSuccess(destFile: File) {
                viewModel.exportVideoStatus = ProVideoEditViewModel.ExportStatus.EXPORT_SUCCESS
                dialog.dismiss()
                // Packing uses the player's current timeline and the exported file; its result
                // lands in exportSaveConfZipResult, observed in onViewCreated.
                viewModel.exportSaveConfAndZip(player.getTimeline(), destFile.path, viewModel.exportSaveConfZipResult)
            }

            override fun onError(code: Int, msg: String) {
                viewModel.exportVideoStatus = ProVideoEditViewModel.ExportStatus.EXPORT_ERR
                dialog.dismiss()
                ToastUtil.showShortText(getString(R.string.material_pro_export_failed))
            }

            override fun onCancelExport() {
                viewModel.exportVideoStatus = ProVideoEditViewModel.ExportStatus.EXPORT_NONE
                dialog.dismiss()
            }
        })
    }

    /**
     * Playback pauses while an input changes; after the change, push records an undo step and
     * playback resumes, while a cancel only resumes.
     */
    override fun preChanged() {
        player.pause()
    }

    override fun onChanged(modificationCollector: ModificationCollector) {
        player.push()
        player.resume()
    }

    override fun onCancel() {
        player.resume()
    }

    override fun onCustomEffectClick(effectContext: EffectContext) {
        panel.setCurrSelectedCustomEffect(effectContext)
    }

    override fun onCustomEffectDelete(effectContext: EffectContext) {
        // Deleting goes through the view model, whose removeEffectsResult observer takes the
        // effect out of the panel.
        viewModel.removeEffects(listOf(effectContext.wrapper))
    }
}
