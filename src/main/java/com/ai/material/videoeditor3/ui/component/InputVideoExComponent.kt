/*
 * Lets the user pick a video or image, crop it, and see a thumbnail of the result. A click with no
 * media goes through the ad-gated callback to the media picker. A click once media is present
 * opens a popup offering replace or crop. The picker result arrives under sequenceNumber and the
 * cropper result under requestCode; both come back through onActivityResult. mp4 files go to the
 * video cropper and other files to the image cropper. A finished crop becomes videoData, which
 * redraws the thumbnail and dispatches an input change. The @Save fields keep the source path,
 * result and output files across state restore.
 */
package com.ai.material.videoeditor3.ui.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.component.bean.VideoData
import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity
import com.ai.material.videoeditor3.widget.ImagePopupWindow
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.widget.VeCornerImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import saveme.Save
import app.ui.action.AdGatedAction
import com.bi.utils.createVideoThumbnail
import java.io.File
import java.util.Locale

open class InputVideoExComponent(
    context: Context,
    container: ViewGroup
) : BaseInputComponent<String>(context, container) {

    private var titleView: TextView? = null
    private var thumbnailView: VeCornerImageView? = null
    private var rootView: View? = null
    private var popupWindow: ImagePopupWindow? = null

    @Save
    @JvmField
    var sourcePath: String? = null

    @Save
    @JvmField
    var videoData: VideoData? = null

    @Save
    @JvmField
    var trimmedVideoFile: File? = null

    @Save
    @JvmField
    var cropImageFile: File? = null

    private var pendingPath: String? = null

    /**
     * These type strings are passed to callback.handleClick and compared again in doAction to pick
     * the branch.
     */
    val chooseType: String = "chooseVideo"
    val cropType: String = "cropVideo"

    private val callback = object : AdGatedAction() {
        override val inputBean: InputBean?
            get() = this@InputVideoExComponent.inputBean

        override fun needsAd(): Boolean {
            // True only once media has been chosen, so replacing or cropping existing media is
            // what gets reported to AdGatedAction as needing an ad.
            return videoData != null
        }

        override val context: Context
            get() = fragment.requireContext()

        override fun doAction(type: String) {
            if (type == chooseType) {
                // force = true shows the plain title instead of the ad-unlock prompt.
                updateTitle(this@InputVideoExComponent.inputBean, true)
                launchVideoPicker()
            } else if (type == cropType) {
                // Cropping falls back to the picker when there is no result yet or the original
                // source path is unknown.
                if (videoData == null) {
                    launchVideoPicker()
                } else {
                    if (videoData?.isVideo == true) {
                        sourcePath?.let {
                            cropVideo(it)
                        } ?: run {
                            launchVideoPicker()
                        }
                    } else {
                        sourcePath?.let {
                            cropImage(it)
                        } ?: run {
                            launchVideoPicker()
                        }
                    }
                }
            }
        }
    }

    override fun onInitialize() {
        // Redraws from the stored result, so data restored into videoData shows its thumbnail
        // again.
        videoData?.let { updateUI(it.isVideo, it.filepath) }
    }

    fun launchVideoPicker() {
        // The result comes back under sequenceNumber, which onActivityResult routes to
        // onMediaPicked.
        mediaPicker.startMediaPickerForResult(
            fragment,
            inputBean.maxLength,
            inputBean.maxLength,
            arrayOf("mp4"),
            3,
            sequenceNumber,
            false,
            false,
            0,
            9, arrayListOf<String>(),
            null
        )
    }

    private fun cropImage(srcPath: String) {
        // The old crop output is deleted first because onActivityResult takes an existing
        // cropImageFile on RESULT_OK as the new image.
        cropImageFile?.run {
            if (exists()) {
                delete()
            }
        }
        val inputBean = this.inputBean
        // Aspect and output size both come from the bean, e.g. width 720 and height 1280 give a
        // 720×1280 crop.
        val cropOption = VEImageCropperActivity.CropOption().apply {
            aspectX = inputBean.width
            aspectY = inputBean.height
            outputX = inputBean.width
            outputY = inputBean.height
            outputFormat = VEImageCropperActivity.CropOption.OUTPUT_FORMAT_PNG
        }
        VEImageCropperActivity.start(
            fragment,
            Uri.fromFile(File(srcPath)),
            Uri.fromFile(cropImageFile),
            cropOption,
            this.requestCode
        )
    }

    private fun cropVideo(srcPath: String) {
        val inputBean = this.inputBean
        // e.g. sequenceNumber 3 and requestCode 7 give "video_crop_3_7.mp4"; the cropper reports
        // back under requestCode.
        val targetPath =
            resolveAbsolutePath("video_crop_${sequenceNumber}_${requestCode}.mp4")
        mediaPicker.startVideoCropperForResult(
            fragment,
            srcPath,
            targetPath!!,
            inputBean.maxLength,
            inputBean.width,
            inputBean.height,
            0,
            inputBean.aspectRatioType,
            true,
            this.requestCode
        )
    }

    open fun currentVideoData(): VideoData? {
        return videoData
    }

    private fun isMp4File(path: String?): Boolean {
        if (path == null) {
            return false
        }
        // Lower-casing makes the check case-insensitive, so "CLIP.MP4" counts as mp4.
        val tmp = path.lowercase(Locale.US)
        return tmp.endsWith(".mp4")
    }

    private fun updateVideoData(data: VideoData) {
        // Store, redraw, then notify, so listeners of the change event see the new result.
        videoData = data
        onInitialize()
        dispatchInputChangeEvent()
    }

    override fun handleEnabledChange(enabled: Boolean): Boolean {
        // Reports whether the component may be enabled: true when validation is ignored or a
        // result exists, otherwise false, with the tips toast shown only when enabled is
        // requested.
        if (inputBean.ignoreValid) {
            return true
        }
        if (currentVideoData() == null) {
            if (enabled) {
                AppServices.getInstance().toastService().show(inputBean.tips)
            }
            return false
        }
        return true
    }

    private fun onMediaPicked(path: String?) {
        // Null or empty paths are ignored; otherwise the original path is kept so a later crop can
        // restart from it.
        if (path.isNullOrEmpty()) {
            return
        }
        sourcePath = path
        if (isMp4File(path)) {
            cropVideo(path)
        } else {
            cropImage(path)
        }
    }

    /**
     * Stores a media path that is handled on the next resume.
     */
    open fun setPendingMediaPath(path: String?) {
        pendingPath = path
    }

    private fun updateTitle(inputBean: InputBean, force: Boolean) {
        if (force) {
            titleView?.text = this.inputBean.title
            return
        }
        // The passed bean is used only for the lock check; the shown title always comes from
        // this.inputBean.
        titleView?.text = if (AppServices.getInstance().adUnlockService().isLocked(inputBean)) {
            getString(R.string.watch_ad_unlock)
        } else {
            this.inputBean.title
        }
    }

    protected fun showPopup(anchor: View) {
        // The popup and its listener are created once, so later calls reuse the anchor captured on
        // the first call for handleClick.
        if (popupWindow == null) {
            popupWindow = ImagePopupWindow(appContext)
            popupWindow?.onClickListener = (object : ImagePopupWindow.OnActionListener {
                override fun onReplace(sender: Any?) {
                    callback.handleClick(anchor, chooseType)
                }

                override fun onCrop(sender: Any?) {
                    callback.handleClick(anchor, cropType)
                }
            })
        }

        popupWindow?.show(anchor)
    }

    open fun updateUI(isVideo: Boolean, filepath: String) {
        if (isVideo) {
            // The thumbnail is decoded on the IO dispatcher and shown on Main; a null bitmap
            // leaves the view unchanged.
            lifecycleScope.launch(Dispatchers.IO) {
                val bitmap = createVideoThumbnail(File(filepath))
                bitmap?.let {
                    lifecycleScope.launch(Dispatchers.Main) {
                        thumbnailView?.let {
                            Glide.with(it).load(bitmap).into(it)
                        }
                    }
                }
            }
        } else {
            thumbnailView?.let {
                // Disk and memory caching are off because every crop is written to the same
                // cropImageFile path, and a cached entry would show the old image.
                Glide.with(it).load(File(filepath)).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).into(it)
            }
        }
    }

    private fun processPendingPath() {
        pendingPath?.let {
            val file = File(it)
            // A pending path whose file no longer exists is dropped without opening a cropper.
            if (file.exists()) {
                onMediaPicked(file.absolutePath)
            }
        }
        // Cleared in every case, so a path is handled at most once.
        pendingPath = null
    }

    override fun onResume() {
        super.onResume()
        if (pendingPath != null) {
            // Posted to the view so processing runs after onResume returns rather than inside it.
            componentView.post { processPendingPath() }
        }
    }

    override fun onInputBeanSet(bean: InputBean) {
        updateTitle(bean, false)
        // Output files are built once per component and kept when restored through @Save, so
        // repeated crops overwrite the same files.
        if (trimmedVideoFile == null) {
            val trimmedOutputPath =
                resolveAbsolutePath("video_wtp${sequenceNumber}_${requestCode}_ok.mp4")!!
            trimmedVideoFile = File(trimmedOutputPath)
        }
        if (cropImageFile == null) {
            val trimmedOutputPath =
                resolveAbsolutePath("image_wtp_${sequenceNumber}_${requestCode}_crop.jpg")!!
            cropImageFile = File(trimmedOutputPath)
        }
        onInitialize()
    }

    override fun initViews() {
        val clickListener = View.OnClickListener {
            // Title and thumbnail share one listener, so tapping either behaves the same.
            onChooseClicked(it)
        }
        thumbnailView?.setOnClickListener(clickListener)
        titleView?.setOnClickListener(clickListener)
    }

    private fun onChooseClicked(view: View) {
        if (videoData == null) {
            callback.handleClick(view, chooseType)
        } else {
            thumbnailView?.let {
                showPopup(it)
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view =
            inflater.inflate(R.layout.video_editor_3_input_video_ex, container, false)
        titleView = view.findViewById(R.id.title_tv)
        thumbnailView = view.findViewById(R.id.choose_tv)
        rootView = view
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns false for other request codes so another component can handle them; matching
        // codes always return true, even when nothing changes.
        if (requestCode != this.sequenceNumber && requestCode != this.requestCode) return false
        if (requestCode == this.sequenceNumber) {
            val path = mediaPicker.parseMediaResult(requestCode, resultCode, data)
            onMediaPicked(path)
        } else if (requestCode == this.requestCode) {
            val cropResult = mediaPicker.parseVideoCropResult(requestCode, resultCode, data)
            // A parsed video-crop result wins; otherwise a RESULT_OK is taken as the image cropper
            // having written cropImageFile.
            if (cropResult != null) {
                updateVideoData(VideoData.fromResult(cropResult))
            } else if (resultCode == Activity.RESULT_OK) {
                cropImageFile?.let {
                    if (it.exists()) {
                        updateVideoData(
                            VideoData(
                                filepath = it.absolutePath,
                                isVideo = false
                            )
                        )
                    }
                }
            }

        }
        return true
    }

}
