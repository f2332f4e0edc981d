/*
 * Builds the template's input components into the layout's container and passes each component's
 * task results to the ModificationListener on the main thread. init() reads the values stored by
 * the setters, so a setter takes effect only if it is called before init(). Saved state is keyed
 * by each component's position. A restore that arrives before any component exists is held in
 * pendingState and applied by init(). The getters read values from the built components, and an
 * activity result is offered to the components in order until one of them claims it.
 */
package com.ai.material.videoeditor3.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.action.ModificationListener
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.ai.material.videoeditor3.ui.component.ComponentTaskListener
import com.ai.material.videoeditor3.ui.component.InputComponentTask
import com.ai.material.videoeditor3.ui.component.InputImageComponent
import com.ai.material.videoeditor3.ui.component.InputMusicComponent
import com.ai.material.videoeditor3.ui.component.InputVideoExComponent
import com.ai.material.videoeditor3.ui.component.ProcessResult
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.PresetInputData
import com.yy.bi.videoeditor.mediapicker.MusicBean
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import inputui2.InputUIParser

/**
 * The template's input panel: the input components that InputUIParser builds from the template's
 * inputs, one under the other. A handled input reaches the listener as its modifications, on the
 * main thread.
 */
class UserInputFragment : VEBaseFragment() {

    private var inputList: List<InputBean> = emptyList()
    private var inputResourcePath = ""
    private var videoInputBean = VideoInputBean()
    private var materialId: String? = null
    private var materialName: String? = null
    private var presetInputData: PresetInputData? = null
    private var listener: ModificationListener? = null
    private var proEditEntry: (() -> Unit)? = null
    /**
     * Holds state that restoreComponentState received while no components existed; init() applies
     * it and then clears it.
     */
    private var pendingState: Bundle? = null
    /**
     * Kept in the order the parser returned, which is also the order of the views and the index in
     * the "input_i" state keys.
     */
    private val components = ArrayList<BaseInputComponent<*>>()
    /**
     * Task callbacks are posted through this handler, so every listener call runs on the main
     * thread whichever thread the task reports from.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set in onDestroy and reported by taskListener.isCanceled, so running tasks can see the
     * fragment is gone.
     */
    private var destroyed = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.video_editor_3_user_input_fragment, container, false)

    fun setInputList(list: List<InputBean>) {
        inputList = list
    }

    fun setInputResourcePath(path: String) {
        inputResourcePath = path
    }

    fun setVideoInputBean(bean: VideoInputBean) {
        videoInputBean = bean
    }

    fun setMaterialInfo(id: String?, name: String?) {
        materialId = id
        materialName = name
    }

    fun setPresetInputData(data: PresetInputData?) {
        presetInputData = data
    }

    fun setOnUIChangedListener(listener: ModificationListener) {
        this.listener = listener
    }

    fun setShowProEditEntry(show: Boolean, entry: () -> Unit) {
        proEditEntry = if (show) entry else null
        // The click reads proEditEntry when it happens, so with show false a click does nothing.
        // If the view does not exist yet, only the callback is stored and the visibility is not
        // applied.
        view?.findViewById<View>(R.id.pro_edit_entry)?.apply {
            visibility = if (show) View.VISIBLE else View.GONE
            setOnClickListener { proEditEntry?.invoke() }
        }
    }

    /** Builds the input components of the template (once its inputs and folder are set). */
    fun init() {
        // requireView() throws if init() is called before onCreateView or after the view is
        // destroyed.
        val container = requireView().findViewById<ViewGroup>(R.id.input_container)
        // Clearing both the views and the list lets init() run again without leaving duplicate
        // components.
        container.removeAllViews()
        components.clear()
        components += InputUIParser(this, requireContext()).parseInputComponents(
            inputList, container, inputResourcePath, taskListener, presetInputData, videoInputBean, 0
        )
        // The views are added in list order, so the position on screen matches the index used by
        // the state keys.
        components.forEach { container.addView(it.componentView) }
        pendingState?.let { restoreComponentState(it) }
        pendingState = null
    }

    /** Whether every input holds a valid value; [showTips]: the first invalid one tells the user. */
    fun checkInputValuesValidity(showTips: Boolean): Boolean = components.all { it.isEnable(showTips) }

    fun saveComponentState(bundle: Bundle) {
        // Each component writes into its own nested bundle, for example the third one under
        // "input_2". Restoring matches by index, so it lines up only if init() builds the same
        // inputs in the same order.
        components.forEachIndexed { i, c -> bundle.putBundle("input_$i", Bundle().also { c.saveState(it) }) }
    }

    fun restoreComponentState(bundle: Bundle?) {
        if (bundle == null) return
        // With no components built yet, the bundle is kept for init() and replaces any bundle kept
        // earlier.
        if (components.isEmpty()) {
            pendingState = bundle
            return
        }
        // A component whose key is missing keeps its current state.
        components.forEachIndexed { i, c -> bundle.getBundle("input_$i")?.let { c.restoreState(it) } }
    }

    fun getFirstVideoPath(): String? =
        components.filterIsInstance<InputVideoExComponent>().firstNotNullOfOrNull { it.sourcePath }

    fun getInputImages(): List<String> =
        components.filterIsInstance<InputImageComponent>().mapNotNull { it.selectedImageUri()?.path }

    fun getInputMusic(): MusicBean? =
        components.filterIsInstance<InputMusicComponent>().firstNotNullOfOrNull { it.musicBean }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // any() stops at the first component that returns true, so each result reaches at most one
        // claiming component.
        components.any { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onDestroy() {
        destroyed = true
        super.onDestroy()
    }

    private val taskListener = object : ComponentTaskListener {
        // Reports true once onDestroy has run.
        override fun isCanceled() = destroyed

        override fun onStart() {
            mainHandler.post { listener?.preChanged() }
        }

        override fun onProgress(progress: Int) {
        }

        override fun onCancel() {
            mainHandler.post { listener?.onCancel() }
        }

        // The toast shows the exception's uiTips (showToast skips null or empty text), and the
        // listener then gets onCancel as it would for a cancelled task.
        override fun onFailure(component: BaseInputComponent<*>, exception: VideoEditException, processResult: ProcessResult?) {
            mainHandler.post {
                showToast(exception.uiTips)
                listener?.onCancel()
            }
        }

        override fun onSuccess(component: BaseInputComponent<*>, task: InputComponentTask<*>, modificationCollector: ModificationCollector) {
            mainHandler.post { listener?.onChanged(modificationCollector) }
        }
    }
}
