/*
 * Lets the user fill a set of video slots described by inputBean.multiPath, then reorder, replace
 * or crop the files in them. videoList holds the chosen files in slot order. MultiVideoAdapter
 * shows one thumbnail per file, plus a trailing add cell while slots remain. Clicks, popup choices
 * and finished drags are passed by action name to MultiVideoActions, whose doAction opens the
 * multi picker, the replace picker or a cropper. Results return through onActivityResult and are
 * written into videoList at editIndex. Each change refreshes the view through onInitialize and is
 * reported with dispatchInputChangeEvent.
 */
package com.ai.material.videoeditor3.ui.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.component.bean.VideoData
import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity
import com.ai.material.videoeditor3.widget.ImagePopupWindow
import com.ai.material.videoeditor3.widget.ItemTouchCallback
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dralavo.commonutil.util.DensityUtil
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.mediapicker.MediaCropOption
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.InputMultiBean
import com.yy.bi.videoeditor.utils.InputBeanUtils
import com.yy.bi.videoeditor.widget.VeCornerImageView
import saveme.Save
import app.ui.action.AdGatedAction
import java.io.File
import java.util.Collections
import java.util.Locale

/**
 * 多文件视频选择器
 */
open class InputMultiVideoComponent(
    context: Context,
    container: ViewGroup,
) : BaseInputComponent<ArrayList<VideoData>>(context, container) {

    private var rootView: View? = null
    private var titleView: TextView? = null
    private var chooseView: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: MultiVideoAdapter? = null
    private val thumbSize = DensityUtil.dp2px(64F)

    /**
     * Chosen files in slot order. Entry i is cropped and converted using inputBean.multiPath[i],
     * so reordering moves a file to another slot's settings.
     */
    @persist.Exposed
    @Save
    @JvmField
    var videoList = ArrayList<VideoData>()
    /**
     * Slot chosen by the last thumbnail click. Replace and crop results are written back at this
     * index, and it stays -1 until a thumbnail is clicked.
     */
    private var editIndex = -1
    /**
     * Destination of the last crop launched. onActivityResult falls back to this file when the
     * result carries no parsed video crop.
     */
    private var outputPath: String? = null
    /**
     * Copied from inputBean.maxLength in onInputBeanSet and passed to the multi-slot picker.
     */
    private var maxLength = 0
    private var pickerLimit = 0
    /**
     * Position handed to the popup's crop callback. The cropAction branch reads this rather than
     * editIndex.
     */
    private var popupIndex = 0

    /**
     * Action names given to actionCallback.handleClick. doAction compares against these exact
     * strings.
     */
    val chooseAction = "chooseVideo"
    val replaceAction = "replaceVideo"
    val cropAction = "cropVideo"
    val moveAction = "moveVideo"

    private val actionCallback = MultiVideoActions()

    /**
     * Only touches the title when there is more than one slot. Passing adUnlocked = true always
     * shows the normal multi-video title. Otherwise the ad-unlock service chooses between that
     * title and the watch-ad prompt.
     */
    private fun updateTitle(adUnlocked: Boolean) {
        if (inputBean.multiPath.size > 1) {
            if (adUnlocked)
                titleView?.text = getString(R.string.video_editor_multi_video_title)
            else {
                val title =
                    if (!AppServices.getInstance().getAdUnlock().needsUnlock(inputBean)) getString(R.string.video_editor_multi_video_title)
                    else getString(R.string.watch_ad_unlock)
                titleView?.text = title
            }
        }
    }

    /**
     * Only emptiness of the argument is checked; the adapter itself always reads the videoList
     * field. The scroll is posted on the view's queue after the rebind so it targets the last
     * cell. With a null adapter the fallback count of 1 scrolls to 0.
     */
    open fun showVideoList(videoList: ArrayList<VideoData>) {
        if (videoList.isNotEmpty()) {
            chooseView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        } else {
            chooseView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        }
        adapter?.notifyDataSetChanged()
        componentView.postDelayed({ recyclerView?.scrollToPosition(maxOf(0, (adapter?.itemCount ?: 1) - 1)) }, 100)
    }

    /**
     * Rebuilds the view from the videoList field and is called after every change to it.
     */
    override fun onInitialize() {
        showVideoList(videoList)
    }

    /**
     * Valid when validation is ignored or at least one file is chosen. The tip toast is shown only
     * when showTip is set.
     */
    override fun handleEnabledChange(showTip: Boolean): Boolean {
        return when {
            inputBean.ignoreValid -> true
            videoList.isEmpty() -> {
                if (showTip) {
                    AppServices.getInstance().getToast().show(inputBean.tips)
                }
                false
            }
            else -> true
        }
    }

    /**
     * With more than one slot, builds one MediaCropOption per slot, where a zero width, height or
     * maxLength falls back to inputBean. For example, slot width 0 with inputBean width 720 gives
     * aspectX and outputX 720. The fourth boolean is true only when every slot is required.
     * Results come back under sequenceNumber.
     */
    fun startMediaPicker() {
        val items = inputBean.multiPath
        if (items != null && items.size > 1) {
            val options = items.mapTo(ArrayList()) {
                val option = MediaCropOption()
                option.aspectX = if (it.width == 0) inputBean.width else it.width
                option.aspectY = if (it.height == 0) inputBean.height else it.height
                option.outputX = if (it.width == 0) inputBean.width else it.width
                option.outputY = if (it.height == 0) inputBean.height else it.height
                option.maxLength = if (it.maxLength == 0) inputBean.maxLength else it.maxLength
                option.aspectRatioType = it.aspectRatioType
                if (!it.mask.isNullOrEmpty()) {
                    // A mask is resolved to an absolute path only when the slot defines one.
                    option.maskFilePath = resolveAbsolutePath(it.mask)
                }
                return@mapTo option
            }
            // Current paths, in slot order, handed to the picker as the initial selection.
            val initialSelection = videoList.mapTo(ArrayList()) { it.filepath }
            getMediaPicker().startMediaPickerForResult(
                fragment, maxLength, pickerLimit, arrayOf("mp4"),
                3,
                sequenceNumber, true, inputBean.minPathCount == inputBean.multiPath.size,
                inputBean.minPathCount, inputBean.multiPath.size,
                initialSelection, options
            )
        } else {
            // With one slot, or a null slot list, the single-file picker is used with
            // inputBean.maxLength.
            getMediaPicker().startMediaPickerForResult(
                fragment, inputBean.maxLength, arrayOf("mp4"),
                3, sequenceNumber, false
            )
        }
    }

    /**
     * Caches the views and sets up a horizontal strip. The drag helper is attached later, in
     * applyTitleAndLayout.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val layoutResId = R.layout.video_editor_3_input_multi_video
        val v = inflater.inflate(layoutResId, container, false)
        rootView = v
        titleView = v.findViewById(R.id.title_tv)
        chooseView = v.findViewById(R.id.choose_tv)
        recyclerView = v.findViewById(R.id.choose_gridview)
        adapter = MultiVideoAdapter().also {
            recyclerView?.adapter = it
        }
        recyclerView?.layoutManager =
            LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false)
        return v
    }

    override fun initViews() {
        // A click anywhere on the component goes through the gated action, so the picker opens
        // from doAction rather than here.
        rootView?.setOnClickListener { actionCallback.handleClick(it, chooseAction) }
    }

    /**
     * Reads slot editIndex, so a thumbnail must have been clicked first. It uses the slot's raw
     * maxLength without falling back to inputBean. The result is handled by onResourcePicked.
     */
    private fun startReplacePicker() {
        val options = inputBean.multiPath[editIndex]
        getMediaPicker().startMediaPickerForResult(
            fragment, options.maxLength, arrayOf("mp4"),
            3, REPLACE_REQUEST_CODE,
            false
        )
    }

    /**
     * Returns the live list rather than a copy.
     */
    open fun getVideoList(): List<VideoData> = videoList

    /**
     * Drag bookkeeping. clearedPosition is where a drag started and selectedPosition is where it
     * was dropped. fromPosition and toPosition are the first source and latest target seen by
     * onItemMoved, and are -1 while no move is pending.
     */
    private var clearedPosition = 0
    private var selectedPosition = 0
    private var fromPosition = -1
    private var toPosition = -1

    /**
     * Lists videoList entries, plus an add cell at index videoList.size while fewer files than
     * slots exist. It also receives drag callbacks from the ItemTouchCallback attached in
     * applyTitleAndLayout.
     */
    inner class MultiVideoAdapter : RecyclerView.Adapter<MultiResourceViewHolder>(),
        ItemTouchCallback.DragListener {

        /**
         * Created on first use and reused afterwards. Its listener is bound when it is first
         * created.
         */
        private var popupWindow: ImagePopupWindow? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiResourceViewHolder {
            val firstFrameInflater = AppServices.getInstance().getThemeLayoutInflater(appContext)
            val v = firstFrameInflater.inflate(
                R.layout.video_editor_3_simple_img_item,
                parent,
                false
            )
            return MultiResourceViewHolder(v)
        }

        /**
         * The click listener captures the bound position. After a drag, the moveAction refresh
         * rebinds all cells so captured positions match videoList again. The add cell opens the
         * picker; any other cell records editIndex and opens the popup.
         */
        override fun onBindViewHolder(holder: MultiResourceViewHolder, position: Int) {
            val imageView = holder.imageView
            imageView.setOnClickListener {
                if (position == videoList.size && videoList.size < inputBean.multiPath.size) {
                    startMediaPicker()
                } else {
                    editIndex = position
                    showPopup(holder.itemView, position)
                }
            }
            if (position == videoList.size) {
                // With every slot filled, this cell is blanked instead of showing the add icon.
                if (inputBean.multiPath.size == videoList.size) {
                    imageView.background = null
                    imageView.setImageDrawable(null)
                } else {
                    imageView.setBackgroundResource(R.drawable.video_editor_img_add_normal)
                    imageView.setImageResource(R.drawable.video_editor_ic_choose_img_add)
                    holder.ivEditTip.visibility = View.GONE
                }
            } else {
                val image = videoList[position]
                // Thumbnail is loaded from the file path and centre-cropped. The edit tip marks
                // the cell as editable.
                Glide.with(imageView)
                    .load(File(image.filepath))
                    .centerCrop()
                    .into(imageView)
                holder.ivEditTip.visibility = View.VISIBLE
            }
        }

        /**
         * For example, 3 slots with 2 files give 3 cells (2 thumbnails and the add cell), while 3
         * files give 3 cells with no add cell.
         */
        override fun getItemCount() = if (videoList.size < inputBean.multiPath.size) {
            videoList.size + 1
        } else {
            videoList.size
        }

        /**
         * A target at or past the add cell is pulled back one so the add cell stays last. With 2
         * files and 3 slots, a drop at 2 becomes 1. The list is shifted by adjacent swaps: moving
         * 0 to 2 swaps (0,1) then (1,2), turning [a,b,c] into [b,c,a]. onDetach also calls this to
         * undo a drag.
         */
        override fun onItemMoved(fromPosition: Int, toPosition: Int) {
            var position = toPosition
            if (videoList.size < inputBean.multiPath.size) {
                if (position >= videoList.size) {
                    // 这里把"+"从图片上移除
                    position -= 1
                }
            }
            // Only the first source of a drag is kept, so moveAction compares the original
            // position with the final one.
            if (this@InputMultiVideoComponent.fromPosition == -1) {
                this@InputMultiVideoComponent.fromPosition = fromPosition
            }
            this@InputMultiVideoComponent.toPosition = position
            if (fromPosition < position) {
                for (i in fromPosition until position) {
                    Collections.swap(videoList, i, i + 1)
                }
            } else {
                var i = fromPosition
                while (i >= position + 1) {
                    Collections.swap(videoList, i, i - 1)
                    i--
                }
            }
            notifyItemMoved(fromPosition, position)
        }

        /**
         * Records the adapter position where the drag starts.
         */
        override fun onItemSelected(viewHolder: RecyclerView.ViewHolder) {
            clearedPosition = viewHolder.adapterPosition
        }

        /**
         * Records the drop position. An unchanged position ends here. Otherwise moveAction goes
         * through the gated action, which either commits the move in doAction or reverts it in
         * onDetach and onDialogCancel.
         */
        override fun onItemCleared(position: Int, view: View) {
            selectedPosition = position
            if (clearedPosition == selectedPosition)
                return
            touchedView = view
            actionCallback.handleClick(view, moveAction)
        }

        /**
         * The popup reports replace and crop choices. The crop callback stores the position only
         * when it arrives as an Int, and ignores anything else.
         */
        private fun showPopup(view: View, position: Int) {
            popupWindow?.show(view, position) ?: let {
                val window = ImagePopupWindow(fragment.context)
                window.onClickListener = (object : ImagePopupWindow.OnActionListener {
                    override fun onReplace(any: Any?) {
                        actionCallback.handleClick(view, replaceAction)
                    }

                    override fun onCrop(any: Any?) {
                        (any as? Int)?.let {
                            popupIndex = it
                            actionCallback.handleClick(view, cropAction)
                        }
                    }
                })
                window.show(view, position)
                popupWindow = window
            }
        }

    }

    /**
     * Looks up the thumbnail and edit-tip views once per holder.
     */
    inner class MultiResourceViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var imageView: VeCornerImageView = itemView.findViewById(R.id.img)
        var ivEditTip: ImageView = itemView.findViewById(R.id.image_edit_tip_iv)
    }

    /**
     * View of the last dropped item, set in onItemCleared.
     */
    private var touchedView: View? = null

    /**
     * Supplies inputBean and context to the gated-action base class and runs the action named in
     * each handleClick call.
     */
    inner class MultiVideoActions : AdGatedAction() {
        override val inputBean: InputBean? get() = this@InputMultiVideoComponent.inputBean

        override val context: Context get() {
            return fragment.requireContext()
        }

        /**
         * True whenever at least one file is chosen. With an empty list, this check asks for no
         * ad.
         */
        override fun needsAd(): Boolean {
            return videoList?.size != 0
        }

        /**
         * Cancelling the dialog reverts any pending drag.
         */
        override fun onDialogCancel() {
            onDetach()
        }

        /**
         * Undoes the drag from clearedPosition to selectedPosition one adjacent move at a time. A
         * drag from 1 to 3 replays 3→2 then 2→1. A drag from 3 to 1 (selected 1, cleared 3) runs i
         * = -1 and -2, moving 1→2 then 2→3. Both markers then reset to 0.
         */
        override fun onDetach() {
            if (clearedPosition == selectedPosition)
                return
            if (selectedPosition > clearedPosition) {
                for (i in 1..(selectedPosition - clearedPosition)) {
                    adapter?.onItemMoved(
                        selectedPosition - i + 1,
                        selectedPosition - i
                    )
                }
            } else {
                for (i in -1 downTo (selectedPosition - clearedPosition)) {
                    adapter?.onItemMoved(
                        selectedPosition - i - 1,
                        selectedPosition - i
                    )
                }
            }
            clearedPosition = 0
            selectedPosition = 0
        }

        override fun doAction(type: String) {
            if (type == chooseAction) {
                // Showing the unlocked title before opening the picker.
                updateTitle(adUnlocked = true)
                startMediaPicker()
            } else if (type == replaceAction) {
                startReplacePicker()
            } else if (type == cropAction) {
                // Slot settings fall back to inputBean when zero, as in startMediaPicker. The file
                // name includes sequenceNumber, requestCode and the slot index, so each slot crops
                // to its own file. The result returns under requestCode and is stored at
                // editIndex.
                val modelIndex = popupIndex
                val config = this@InputMultiVideoComponent.inputBean.multiPath[modelIndex]
                val filepath: String = videoList[modelIndex].filepath
                val dstW = if (config.width == 0) this@InputMultiVideoComponent.inputBean.width else config.width
                val dstH = if (config.height == 0) this@InputMultiVideoComponent.inputBean.height else config.height
                val dstDu = if (config.maxLength == 0) {
                    this@InputMultiVideoComponent.inputBean.maxLength
                } else {
                    config.maxLength
                }
                if (isMp4(filepath)) {
                    outputPath = resolveAbsolutePath(
                        "imvc_vid_wtp_${sequenceNumber}_${requestCode}_${modelIndex}.mp4"
                    )
                    cropVideo(
                        dstW, dstH, dstDu.toLong(), filepath, outputPath
                    )
                } else {
                    outputPath = resolveAbsolutePath(
                        "imvc_img_wtp_${sequenceNumber}_${requestCode}_${modelIndex}.png"
                    )
                    cropImage(
                        dstW, dstH, filepath, outputPath
                    )
                }
            } else if (type == moveAction) {
                // Refreshes and reports only when the final position differs from the first. The
                // markers are cleared either way.
                if (fromPosition != toPosition) {
                    // 做一次刷新处理
                    adapter?.notifyDataSetChanged()
                    // 变更通知
                    dispatchInputChangeEvent()
                }
                fromPosition = -1
                toPosition = -1
            }
        }

    }

    /**
     * Request codes are matched in order: sequenceNumber for the multi picker, which replaces the
     * whole list and reports it; requestCode for either cropper; and REPLACE_REQUEST_CODE for the
     * replace picker. Only other codes return false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (requestCode) {
            sequenceNumber -> {
                getMediaPicker().parseVideoResults(requestCode, resultCode, data)
                    ?.let { applyResources(it, true) }
            }
            this.requestCode -> {
                // A parsed video crop wins. Otherwise an OK result whose outputPath file exists is
                // rebuilt with slot editIndex; an invalid index yields null, which onCropResult
                // reports.
                val result = getMediaPicker().parseVideoCropResult(requestCode, resultCode, data)
                if (result != null) {
                    onCropResult(
                        VideoData.from(result)
                    )
                } else {
                    if (resultCode == Activity.RESULT_OK && outputPath != null) {
                        if (File(outputPath!!).exists()) {
                            onCropResult(
                                createVideoData(
                                    outputPath,
                                    inputBean.multiPath.getOrNull(editIndex)
                                )
                            )
                        }
                    }
                }
            }
            REPLACE_REQUEST_CODE -> {
                getMediaPicker().parseImageResults(requestCode, resultCode, data)
                    ?.firstOrNull()?.let(::onResourcePicked)
            }
            else -> return false
        }
        return true
    }

    /**
     * Sizes the crop for slot editIndex with the same zero fallbacks as cropAction, then sends the
     * file to the video or image cropper by extension. A path-less URI stops here with a toast.
     */
    private fun onResourcePicked(resource: UriResource) {
        val filepath = resource.uri?.path
        if (filepath == null) {
            AppServices.getInstance().getToast().show("filepath invalid.")
            return
        }
        val modelIndex = editIndex
        val config = inputBean.multiPath[modelIndex]
        val dstW = if (config.width == 0) inputBean.width else config.width
        val dstH = if (config.height == 0) inputBean.height else config.height
        val dstDu = if (config.maxLength == 0) {
            inputBean.maxLength
        } else {
            config.maxLength
        }
        if (isMp4(filepath)) {
            outputPath = resolveAbsolutePath(
                "imvc_vid_wtp_${sequenceNumber}_${requestCode}_${modelIndex}.mp4"
            )
            cropVideo(
                dstW, dstH, dstDu.toLong(), filepath, outputPath
            )
        } else {
            outputPath = resolveAbsolutePath(
                "imvc_img_wtp_${sequenceNumber}_${requestCode}_${modelIndex}.png"
            )
            cropImage(
                dstW, dstH, filepath, outputPath
            )
        }
    }

    /**
     * An empty output path stops with a toast. Any old output file is deleted first, so the
     * existence check in onActivityResult can only see this crop's file. The crop is fixed to
     * dstW×dstH with the same aspect and PNG output.
     */
    private fun cropImage(dstW: Int, dstH: Int, filepathIn: String?, filepathOut: String?) {
        if (filepathOut.isNullOrEmpty()) {
            AppServices.getInstance().getToast().show("dstPath param error.")
            return
        }
        val file = File(filepathOut)
        if (file.exists()) {
            file.delete()
        }
        val option = VEImageCropperActivity.CropOption()
        option.aspectX = dstW
        option.aspectY = dstH
        option.outputX = dstW
        option.outputY = dstH
        option.outputFormat = VEImageCropperActivity.CropOption.OUTPUT_FORMAT_PNG
        VEImageCropperActivity.start(
            fragment,
            Uri.fromFile(File(filepathIn)),
            Uri.fromFile(File(filepathOut)),
            option,
            requestCode
        )
    }

    /**
     * Also deletes any old output first. Duration, size and the inputBean aspect-ratio type go to
     * the picker's video cropper, whose result returns under requestCode.
     */
    private fun cropVideo(
        dstW: Int, dstH: Int, dstDu: Long, srcPath: String?, dstPath: String?
    ) {
        if (dstPath.isNullOrEmpty()) {
            AppServices.getInstance().getToast().show("dstPath param error.")
            return
        }
        val file = File(dstPath)
        if (file.exists()) {
            file.delete()
        }
        getMediaPicker().startVideoCropperForResult(
            fragment, srcPath!!, dstPath, dstDu.toInt(), dstW, dstH,
            0, inputBean.aspectRatioType, true, requestCode
        )
    }

    /**
     * A null result leaves the list unchanged and shows a toast. Otherwise the entry at editIndex
     * is replaced, the view is refreshed and the change is reported.
     */
    private fun onCropResult(result: VideoData?) {
        if (result == null) {
            AppServices.getInstance().getToast().show("crop result invalid.")
            return
        }
        videoList[editIndex] = result
        onInitialize()
        dispatchInputChangeEvent()
    }

    /**
     * Preset resources from inputBean are applied without dispatching a change event.
     */
    private fun loadInitialResources() {
        InputBeanUtils.getUriResources(inputBean)?.let {
            if (it.isNotEmpty()) applyResources(it, false)
        }
    }

    /**
     * Converts every resource before touching the list, so a failure leaves the current list
     * untouched. Conversion throws when a path is empty or missing, when a slot config is absent
     * (createVideoData returns null and !! fails), or when there are more resources than slots.
     */
    private fun applyResources(resources: List<UriResource>, updateNow: Boolean) {
        if (resources.isEmpty()) return
        val videoList = try {
            resources.toVideoDataList()
        } catch (err: Exception) {
            AppServices.getInstance().getToast().show("VideoList contains error.")
            return
        }
        this.videoList.clear()
        this.videoList.addAll(videoList)
        onInitialize()
        if (updateNow) dispatchInputChangeEvent()
    }

    /**
     * Case-insensitive suffix test: "A.MP4" is true, and null is false.
     */
    private fun isMp4(path: String?) = path?.lowercase(Locale.US)?.endsWith(".mp4") == true

    /**
     * Pairs resource i with slot i.
     */
    private fun List<UriResource>.toVideoDataList(): List<VideoData> {
        val multiPath = inputBean.multiPath
        return mapIndexed { index, resource ->
            createVideoData(resource.uri?.path, multiPath[index])!!
        }
    }

    /**
     * Returns null for an empty path, a missing file or no slot config. Otherwise it flags mp4
     * files and copies the slot's raw width, height and maxLength with start 0, without falling
     * back to inputBean.
     */
    private fun createVideoData(
        filepath: String?,
        option: InputMultiBean?,
    ): VideoData? {
        if (filepath.isNullOrEmpty()) return null
        if (!File(filepath).exists()) return null
        if (option == null) return null
        if (isMp4(filepath)) return VideoData(
            filepath, true,
            width = option.width, height = option.height,
            startTime = 0L, duration = option.maxLength.toLong()
        )
        return VideoData(
            filepath, false,
            width = option.width, height = option.height,
            startTime = 0L, duration = option.maxLength.toLong()
        )
    }

    /**
     * Title and layout come first, then maxLength and a refresh of the current list. Preset
     * resources load last and may refresh again.
     */
    override fun onInputBeanSet(value: InputBean) {
        applyTitleAndLayout(value)
        this.maxLength = value.maxLength
        onInitialize()
        loadInitialResources()
    }

    /**
     * A title containing "%d" gets the slot count, so "Pick %d" with 3 slots shows "Pick 3". A
     * single slot pins the list to the end, with wrap width and a negative right margin, and gets
     * no drag support. Multiple slots attach an ItemTouchHelper for drag reordering.
     */
    open fun applyTitleAndLayout(value: InputBean) {
        if (!AppServices.getInstance().getAdUnlock().needsUnlock(inputBean)) {
            if (value.title.contains("%d")) {
                titleView?.text = String.format(value.title, value.multiPath.size);
            } else {
                titleView?.text = value.title;
            }
        } else {
            titleView?.text = getString(R.string.watch_ad_unlock)
        }
        if (value.multiPath.size == 1) {
            // The cast requires the list's parent to be a RelativeLayout and throws otherwise.
            val params = recyclerView?.layoutParams as RelativeLayout.LayoutParams
            params.topMargin = 0
            params.leftMargin = 0
            params.rightMargin = -DensityUtil.dip2px(12F)
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
        } else {
            adapter?.let {
                val callback = ItemTouchCallback(it)
                val itemTouchHelper = ItemTouchHelper(callback)
                itemTouchHelper.attachToRecyclerView(recyclerView)
            }
        }
    }

    /**
     * REPLACE_REQUEST_CODE has to differ from sequenceNumber and requestCode, since
     * onActivityResult takes the first matching branch.
     */
    companion object {
        // request code of the single replace picker
        private const val REPLACE_REQUEST_CODE = 1009
    }
}
