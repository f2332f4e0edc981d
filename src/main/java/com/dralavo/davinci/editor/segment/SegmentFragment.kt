/*
 * Drives an image segmentation screen. Images picked through the registry's image picker are
 * copied into the image cache and wrapped in SegmentItems held by the activity-scoped
 * SegmentViewModel. They are shown in a horizontal list and a GestureImageView. Selecting an item
 * loads its image with either its saved mask or a newly generated one, and restores that item's
 * saved mask-editing state. The child SegmentToolFragment sends mask-mode, brush-width and
 * undo/redo actions back through this fragment and receives callbacks from the image view.
 * Exporting writes any edited mask to the item's maskPath, runs the view model's export on the IO
 * dispatcher, then passes the result to the host activity or shows a toast.
 */
package com.dralavo.davinci.editor.segment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralavo.davinci.widget.GestureImageView
import com.dralavo.davinci.DavinciEditorActivity
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.DavinciRegistry
import com.dralavo.davinci.editor.DeBaseFragment
import com.dralavo.davinci.util.BitmapLoader
import com.dralavo.davinci.util.CachePaths
import com.dralavo.davinci.util.EventForwarder
import com.dralavo.davinci.util.LogUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SegmentFragment : DeBaseFragment(), SegmentToolFragment.SegmentToolListener {

    /**
     * Set in onAttach, so anything using it, including the lazy adapter, must run after
     * attachment.
     */
    private lateinit var appContext: Context

    private val viewModel: SegmentViewModel by activityViewModels()
    private val adapter by lazy {
        SegmentAdapter(appContext)
    }
    /**
     * Created once per fragment instance and reused by initView and initListener each time the
     * view is created.
     */
    private val segmentToolFragment: SegmentToolFragment by lazy { SegmentToolFragment() }
    private var guideView: View? = null
    /**
     * These lookups run on every access through requireView, so they throw if used before
     * onCreateView or after the view is destroyed.
     */
    private val gestureImageView get() = requireView().findViewById<GestureImageView>(R.id.gestureImageView)
    private val closeSegmentIv get() = requireView().findViewById<View>(R.id.closeSegmentIv)
    private val confirmSegmentIv get() = requireView().findViewById<View>(R.id.confirmSegmentIv)
    private val replaceSegmentBtn get() = requireView().findViewById<View>(R.id.replaceSegmentBtn)
    private val recyclerView get() = requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * The request code comes back in onActivityResult: 1001 and 1002 add a new item, and 1003
     * replaces viewModel.currentItem.
     */
    fun pickSegmentImage(requestCode: Int) {
        DavinciRegistry.getImagePicker()
            ?.showFragmentTransition(
                this,
                3,
                false, 0,
                true,
                0f,
                getString(R.string.de_pick_segment_image_tip),
                requestCode
            )

    }

    fun getCurrentImagePath(): String? {
        return viewModel.selectedItem?.imagePath
    }

    /**
     * Head segmentation works like requestMask, but a result of 0 loads the mask with typeSeg 2,
     * so the export also fires the head-success event.
     */
    override fun startSegmentation() {
        viewModel.selectedItem?.let { item ->
            showProgress(
                getString(R.string.de_pic_identifying),
                R.drawable.davinci_make_segment_progress
            )
            EventForwarder.onEvent("DavinciHeadSegmentClick")
            viewModel.generateHeadMask(item).observe(viewLifecycleOwner) {
                hideProgressDialog()
                when (it) {
                    0 -> {
                        // The user may have switched items while the mask was generated, so the
                        // mask is only applied if this item is still selected.
                        if (viewModel.selectedItem == item) {
                            gestureImageView.clearMaskBitmap()
                            loadMaskItem(item, 2)
                        }
                    }
                    else -> {
                        showToast(R.string.de_failed_to_generate_mask)
                    }
                }
            }
        }
    }

    override fun enableMaskMode() {
        gestureImageView.setMaskMode(true)
    }

    override fun disableMaskMode() {
        gestureImageView.setMaskMode(false)
    }

    override fun redo() {
        gestureImageView.redo()
    }

    override fun undo() {
        gestureImageView.undo()
    }

    override fun setMaskPaintWidth(maskPaintWidth: Int) {
        gestureImageView.setMaskPaintWidth(maskPaintWidth)
    }

    fun initListener() {
        closeSegmentIv.setOnClickListener {
            finishEditing()
        }

        confirmSegmentIv.setOnClickListener {
            // Confirming hides the guide overlay if showGuideView inflated it.
            guideView?.isVisible = false
            viewModel.selectedItem?.let {
                exportResult(it, 1)
                EventForwarder.onEvent("DavinciSegmentExportClick")
            }
        }
        replaceSegmentBtn.setOnClickListener {
            // The picker result arrives later in onActivityResult, and its 1003 branch reads this
            // field to find the item to replace.
            viewModel.currentItem = viewModel.selectedItem
            pickSegmentImage(1003)
            EventForwarder.onEvent("DavinciSegmentReplaceBtnClick")
        }
        // Tapping a list item exports it immediately with typeSeg 1.
        adapter.setItemClickListener { item, _ ->
            exportResult(item, 1)
        }
        viewModel.segmentItemsLiveData.observe(viewLifecycleOwner) {
            // Appends the EMPTY placeholder while there are fewer than 10 real items. For example,
            // 3 items become a list of 4, while 10 items stay at 10 with no placeholder.
            val items = ArrayList<SegmentItem>().apply {
                if (it != null) addAll(it)

                val maxCount = 10
                if (this.size < maxCount) {
                    add(SegmentItem.EMPTY)
                }
            }
            adapter.submitList(items)
            if (items.isEmpty()) {
                finishEditing()
            }
        }
        // The selected item's image is loaded fresh each time. A mask file on disk is reused,
        // otherwise requestMask starts generating one. The item's saved editing state is then
        // restored, and mask mode is on only when the tool fragment reports type 1.
        viewModel.selectedItemLiveData.observe(viewLifecycleOwner) { item ->
            adapter.setSelectedItem(item)

            if (item != null && item.imagePath != null && File(item.imagePath).exists()) {
                gestureImageView.apply {
                    clearMaskBitmap()
                    setImageURI(Uri.fromFile(File(item.imagePath)))
                    reset()
                }
                val maskPath = item.maskPath
                if (maskPath != null && File(maskPath).exists()) {
                    val bitmap = BitmapLoader.loadBitmap(appContext, maskPath)
                    gestureImageView.initMask(bitmap)
                } else {
                    requestMask(item)
                }
                restoreMaskState(item)
                gestureImageView.setMaskMode(segmentToolFragment.getMaskModeType() == 1)
            } else {
                gestureImageView.apply {
                    clearMaskBitmap()
                    setImageBitmap(null)
                }
            }
        }
        // The tool fragment and the image view are wired to each other through this fragment's
        // callbacks.
        segmentToolFragment.setToolListener(this)
        gestureImageView.setICallback(segmentToolFragment)
    }

    fun initView() {
        // State loss is allowed, so the commit does not throw if the host state is already saved.
        childFragmentManager.beginTransaction()
            .replace(R.id.editToolLayout, segmentToolFragment, "segment_tool_frag_tag")
            .commitAllowingStateLoss()
        gestureImageView.setZoomViewShape(0)
        recyclerView.layoutManager =
            LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    /**
     * Reads the view model's list rather than the adapter's, so the EMPTY placeholder is not
     * counted.
     */
    fun hasSegmentItems(): Boolean {
        return (viewModel.segmentItemsLiveData.value?.size ?: 0) > 0
    }

    fun initAdModule() {
        // On each view creation, any existing ad attachment is released before attaching again.
        DavinciRegistry.getAd()?.release(requireActivity())
        DavinciRegistry.getAd()?.attach(requireActivity())
    }

    /**
     *  当[segmentItem]为空时完全加载一张新的图片，反之用于替换[segmentItem]的图片
     */
    fun addOrReplaceSegmentItem(imagePath: String, segmentItem: SegmentItem?) = lifecycleScope.launch {

        // The cache name is prefixed with elapsedRealtime, so picking the same file twice gives
        // distinct copies, such as "123456-photo.jpg" and "130000-photo.jpg".
        val imageFile = File(imagePath)
        val cacheDir = CachePaths.getImageCacheDir(appContext)
        val cacheFile = File(
            cacheDir,
            "${SystemClock.elapsedRealtime()}-${imageFile.name}"
        )

        // If the copy fails, any partial cache file is deleted, and the item then falls back to
        // the original path below.
        withContext(Dispatchers.IO) {
            try {
                imageFile.copyTo(cacheFile, true)
            } catch (e: Exception) {
                e.printStackTrace()
                cacheFile.delete()
            }
        }

        // A replaced item keeps its object and tag. segmentPath is cleared so an earlier export
        // result is not reused for the new image.
        val item = (segmentItem ?: SegmentItem()).apply {
            this.imagePath = if (cacheFile.exists()) cacheFile.absolutePath else imagePath
            this.segmentPath = null
        }
        //设置并刷新选中项
        viewModel.selectedItem = item

        // Only new items are added to the list, because a replaced item is already in it.
        if (segmentItem == null) {
            viewModel.addSegment(item)
        }
        gestureImageView.apply {
            clearMaskBitmap()
            setImageURI(Uri.fromFile(File(item.imagePath)))
            reset()
        }
        // If the selection observer also requests a mask for this tag, maskRequests drops the
        // second request.
        requestMask(item)
    }


    /**
     * Clearing the changed flag keeps canLeavePage from prompting again. The current mask-editing
     * state is saved into the selected item.
     */
    fun finishEditing() {
        if (activity is DavinciEditorActivity) {
            (activity as DavinciEditorActivity).showEditorFragment()
        }
        gestureImageView.setHasChanged(false)
        saveMaskState()
    }

    /**
     * Result 0 means success; 1, 2 and 3 map to error toasts, and any other value shows nothing.
     * Type 2 (head segmentation) also fires the head-success event.
     */
    fun handleSegmentResult(item: SegmentItem, result: Int, typeSeg: Int) {
        if (isDetached) {
            return
        }
        when (result) {
            0 -> {
                val hostActivity = activity
                if (hostActivity is DavinciEditorActivity) {
                    if (typeSeg == 2) {
                        EventForwarder.onEvent("DavinciHeadSegmentSuccess")
                    }
                    EventForwarder.onEvent("DavinciSegmentAddedEvent")
                    // If segmentPath is null, this return leaves the whole method, so the changed
                    // flag and mask state below are not touched.
                    hostActivity.showSegmentResult(item.segmentPath ?: return, item.tag)
                }
            }
            1 -> showToast(R.string.de_failed_to_cache_segment_image)
            2 -> showToast(R.string.de_no_free_space)
            3 -> showToast(R.string.de_failed_to_cache_image)
        }
        gestureImageView?.setHasChanged(false)
        saveMaskState()
    }

    /**
     * A generated mask goes straight to export. A missing or unreadable mask file only shows the
     * portrait-picture toast, and nothing is exported.
     */
    fun loadMaskItem(item: SegmentItem, typeSeg: Int) {
        if (isDetached) {
            return
        }
        if (item.maskPath != null && File(item.maskPath).exists()) {
            val bitmap = try {
                BitmapLoader.loadBitmap(appContext, item.maskPath)
            } catch (e: Exception) {
                e.printStackTrace()
                showToast(R.string.de_choose_portrait_pic)
                return
            }
            gestureImageView?.run {
                initMask(bitmap)
                exportResult(item, typeSeg)
            }
        } else {
            showToast(R.string.de_choose_portrait_pic)
        }
    }

    /** The items whose mask is being made: a second request for one (the selection observer's) waits for the first. */
    private val maskRequests = HashSet<String>()

    /**
     * add returns false while a request for this tag is still pending, so no second progress
     * dialog or observer is created.
     */
    fun requestMask(item: SegmentItem) {
        if (!maskRequests.add(item.tag)) return
        showProgress(
            getString(R.string.de_pic_identifying),
            R.drawable.davinci_make_segment_progress
        )
        viewModel.generateMask(item).observe(viewLifecycleOwner) {
            // The tag is removed on success and on failure, so a failed generation can be
            // requested again.
            maskRequests.remove(item.tag)
            hideProgressDialog()
            when (it) {
                0 -> {
                    if (viewModel.selectedItem == item) {
                        gestureImageView.clearMaskBitmap()
                        loadMaskItem(item, 1)
                    }
                }
                else -> {
                    showToast(R.string.de_failed_to_generate_mask)
                }
            }
        }
    }

    /**
     * Returns false while the mask has unsaved edits. The dialog then decides: "yes" exports the
     * selected item, and "no" leaves without exporting.
     */
    fun canLeavePage(): Boolean {
        if (gestureImageView.hasChanged()) {
            showApplyDialog { _, _ ->
                finishEditing()
            }
            return false
        } else {
            return true
        }
    }

    fun showApplyDialog(onCanceledHandler: (DialogInterface, Int) -> Unit) {
        showDialog(
            message = getString(R.string.de_do_you_want_do_apply_this_change),
            positiveText = getString(R.string.de_yes),
            positiveListener = { _, _ ->
                exportResult(viewModel.selectedItem, 1)
            },
            negativeText = getString(R.string.de_no),
            negativeListener = onCanceledHandler
        )
    }

    /**
     * The limit of 10 matches the placeholder limit in the list observer. Source "1" uses request
     * code 1001, whose success path also detaches the ad.
     */
    fun pickPicture(from: String) {
        val size = viewModel.segmentItemsLiveData.value?.size ?: 0
        if (size >= 10) {
            Toast.makeText(appContext, R.string.de_max_pictures, Toast.LENGTH_LONG)
                .show()
            return
        }
        if ("1" == from) {
            pickSegmentImage(1001)
        } else {
            pickSegmentImage(1002)
        }
    }

    /**
     * With no item, image path or mask path there is nothing to export, so editing just ends.
     */
    fun exportResult(item: SegmentItem?, typeSeg: Int) {
        LogUtil.debug("SegmentFragment", "exportResult() called with: item = ${item}, typeSeg = ${typeSeg}")
        val imagePath = item?.imagePath
        val maskPath = item?.maskPath
        if (item == null || imagePath == null || maskPath == null) {
            finishEditing()
            return
        }
        File(imagePath).also { imageFile ->
            if (!imageFile.exists()) {
                showToast(R.string.de_image_is_not_exist, imageFile.name)
                LogUtil.error("SegmentFragment", "${imageFile.absolutePath} is not exist")
                return
            }
            // The mask is written only when it was edited, so an untouched generated mask file is
            // exported as it is.
            if (gestureImageView.hasChanged()) gestureImageView.saveMaskTo(maskPath)
            showProgress(
                getString(R.string.de_pic_editing),
                R.drawable.davinci_make_segment_progress
            )
            // The export runs off the main thread. The dialog and result handling return to Main
            // because they touch views.
            lifecycleScope.launch(Dispatchers.IO) {
                val result = viewModel.exportSegment(item, imageFile)
                withContext(Dispatchers.Main) {
                    hideProgressDialog()
                    handleSegmentResult(item, result, typeSeg)
                }
            }
        }

    }


    /**
     * Removes the segment with this tag from the view model, and the list observer then refreshes
     * the adapter.
     */
    fun setSelectedTag(tag: String) {
        viewModel.removeSegment(tag)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1001,
            1002 -> {
                val imagePicker = DavinciRegistry.getImagePicker() ?: return
                val imagePath =
                    imagePicker.parseActivityResult(
                        requestCode,
                        resultCode,
                        data
                    )
                val suc: String
                if (imagePath != null) {

                    if (requestCode == 1001) {
                        DavinciRegistry.getAd()?.detach(requireActivity())
                    }
                    // A picked image always becomes a new item here, whichever of the two add
                    // codes was used.
                    addOrReplaceSegmentItem(imagePath, null)
                    suc = "1"
                } else {
                    finishEditing()
                    suc = "0"
                }
                // Event type "1" is sent for request code 1001 and "2" for 1002. Success is "1"
                // when the picker returned a path.
                val type = if (requestCode != 1001) "2" else "1"
                EventForwarder.onEvent(
                    "DavinciLocalCutClick", hashMapOf(
                        "key1" to type,
                        "key2" to suc
                    )
                )

            }
            1003 -> {
                val imagePicker = DavinciRegistry.getImagePicker() ?: return
                val imagePath =
                    imagePicker.parseActivityResult(
                        requestCode,
                        resultCode,
                        data
                    )
                // A cancelled replacement changes nothing; currentItem is cleared only after it
                // has been used.
                if (imagePath != null) {
                    addOrReplaceSegmentItem(imagePath, viewModel.currentItem)
                    viewModel.currentItem = null
                }
            }
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The application context is kept, so the adapter and toasts do not hold the activity.
        appContext = context.applicationContext
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.de_fragment_segment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and listeners are set up first, and the ad is attached last.
        initView()
        initListener()
        initAdModule()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showGuideView() {
        // Inflating a ViewStub takes it out of the hierarchy, so later calls find no stub and do
        // nothing.
        view?.findViewById<ViewStub>(R.id.guideViewStub)?.also {
            it.inflate().also { v ->
                // Swallow clicks on the guide overlay
                v.setOnClickListener { }
                guideView = v
            }
        }

    }

    /**
     * Each item carries its own serialized mask-editing state. It is restored into the view when
     * the item is selected again.
     */
    fun restoreMaskState(item: SegmentItem?) {
        item?.also {
            gestureImageView?.onRestoreInstanceStateSerializable(item.state)
        }
    }

    /**
     * Writes the view's current mask state into the selected item, so switching away and back
     * keeps the edits.
     */
    fun saveMaskState() {
        viewModel.selectedItem?.also {
            gestureImageView?.onSaveInstanceStateSerializable(it.state)
        }
    }

    fun selectItemByTag(tag: String?) {
        if (tag == null) {
            return
        }
        // Acts like tapping the item, so a matching item, including the EMPTY placeholder if its
        // tag matches, is exported with typeSeg 1. Position 0 is passed whatever the item's real
        // position is.
        adapter.currentList.firstOrNull { it.tag == tag }?.also { item ->
            adapter.itemClickListener?.onItemClick(item, 0)
        }

    }

    companion object {
        @JvmStatic
        fun newInstance() = SegmentFragment()
    }
}
