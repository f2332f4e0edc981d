/*
 * Lets the user pick an image for one material input, crop it to the input's width and height, and
 * keep the crop as the input's value. Clicks go through an ad-gated action. "chooseImage" opens
 * the media picker with request code sequenceNumber. That result may be checked for a face, is
 * backed up to originalFile, and is sent to a cropper with request code requestCode. A successful
 * crop points imageUri at tmpCropFile and dispatches a change event, and a later re-crop starts
 * from the backup when it still exists. onInputBeanSet must run before any backup, since only it
 * creates originalFile.
 */
package com.ai.material.videoeditor3.ui.component

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity
import com.ai.material.videoeditor3.widget.ImagePopupWindow
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.ui.cropper.VEMaskImageCropperActivity
import com.yy.bi.videoeditor.utils.AvatarUtils
import com.yy.bi.videoeditor.utils.BitmapUtils
import com.yy.bi.videoeditor.utils.PickerUtils
import com.yy.bi.videoeditor.widget.VeCornerImageView

import app.ui.action.AdGatedAction
import logging.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import saveme.Save

import tv.athena.util.common.FileUtils

import java.io.File

/**
 * 素材参数选择项与交互逻辑
 */
open class InputImageComponent(context: Context, container: ViewGroup) :
    BaseInputComponent<String>(context, container) {

    private var titleView: TextView? = null
    private var chooseImageView: VeCornerImageView? = null

    private var popupWindow: ImagePopupWindow? = null

    /**
     * A path given through setPendingImagePath is handled here by a task posted to the component
     * view. The image is backed up and cropped only if the file exists, and the path is cleared
     * either way, so it is handled at most once.
     */
    override fun onResume() {
        super.onResume()
        pendingImagePath?.let { path ->
            componentView.post {
                val file = File(path)
                if (file.exists()) {
                    backupOriginalFileAsync(file.absolutePath)
                    startCrop(Uri.fromFile(file))
                }
                pendingImagePath = null
            }
        }
    }

    val chooseImageType = "chooseImage"

    val cropImageType = "cropImage"

    /**
     * 自带人体区域抠图
     */
    @Save
    @JvmField
    var segmentEnabled = false

    /**
     * 当前选中的图片Uri
     */
    @Save
    @JvmField
    var imageUri: Uri? = null

    /**
     * 裁剪之前的原始素材备份，重新裁剪时使用
     */
    @Save
    @JvmField
    var originalFile: File? = null

    /**
     * 最终裁切保存到本地的文件路径
     */
    @Save
    @JvmField
    var tmpCropFile: File? = null

    @Save
    @JvmField
    var pendingImagePath: String? = null

    /**
     * True from a successful pick until its crop returns. It lets a cancelled crop delete that
     * pick's backup and reopen the picker.
     */
    private var pickPending = false

    /**
     * needsAd is true only once an image is set. doAction maps the two type strings to picking or
     * re-cropping.
     */
    private val callback = object : AdGatedAction() {
        override fun needsAd(): Boolean {
            return imageUri != null
        }

        override fun doAction(type: String) {
            if (type == chooseImageType) {
                updateTitle(this@InputImageComponent.inputBean, true)
                startImagePicker()
            } else if (type == cropImageType) {
                // 优先使用裁剪前的原始素材
                val uri = originalFile?.takeIf { it.exists() }?.let { Uri.fromFile(it) } ?: imageUri
                uri?.let(::startCrop)
            }
        }

        override val inputBean: InputBean? get() = this@InputImageComponent.inputBean

        override val context: Context get() = fragment.requireContext()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.video_editor_3_input_image, container, false).also {
            titleView = it.findViewById(R.id.title_tv)
            chooseImageView = it.findViewById(R.id.choose_tv)
        }
    }

    override fun initViews() {
        // Clicking the component body or the title always starts a pick.
        val clickListener = View.OnClickListener {
            callback.handleClick(it, chooseImageType)
        }
        componentView.setOnClickListener(clickListener)
        titleView?.setOnClickListener(clickListener)

        // With no image yet, a click picks one. Otherwise it clears the body's click listener and
        // opens the replace/crop popup.
        chooseImageView?.setOnClickListener {
            if (imageUri == null) {
                callback.handleClick(it, chooseImageType)
            } else {
                componentView.setOnClickListener(null)
                showPopup(it)
            }
        }
    }

    open fun showPopup(v: View) {
        // The popup is built once, so its listeners keep the view passed on the first call for
        // every later click.
        if (popupWindow == null) {
            popupWindow = ImagePopupWindow(appContext).apply {
                onClickListener = (object : ImagePopupWindow.OnActionListener {
                    override fun onReplace(data: Any?) {
                        callback.handleClick(v, chooseImageType)
                    }

                    override fun onCrop(data: Any?) {
                        // Clearing pickPending means a cancelled re-crop keeps the backup and does
                        // not reopen the picker.
                        pickPending = false
                        callback.handleClick(v, cropImageType)
                    }
                })
            }
        }
        popupWindow?.show(v)
    }

    /**
     * The path is not null-checked before let, so a null or empty path reaches showImage as null
     * and shows the add-image placeholder.
     */
    override fun onInitialize() {
        imageUri?.path
            ?.takeIf { it.isNotEmpty() }
            ?.let(::File).let {
                showImage(it)
            }
    }

    override fun onInputBeanSet(bean: InputBean) {
        updateTitle(bean, false)
        if (originalFile == null) {
            // The name comes from sequenceNumber, requestCode and the bean's extension. For
            // example, 3, 7 and ".png" give "/tmp_img_abc_original_3_7.png", passed to
            // resolveAbsolutePath.
            originalFile =
                File(resolveAbsolutePath("/tmp_img_abc_original_${sequenceNumber}_$requestCode${inputBean.pathExtension()}")!!)
        }
        // Crop file first, because loadThirdPartyAvatar copies into tmpCropFile.
        prepareCropFile()
        onInitialize()
        loadThirdPartyAvatar()
    }

    override fun handleEnabledChange(showTips: Boolean): Boolean {
        // The input is valid when the bean ignores validation or an image is set. Otherwise it is
        // invalid, with a toast of the bean's tips when showTips is set.
        if (inputBean.ignoreValid) return true
        if (imageUri == null) {
            if (showTips) {
                AppServices.instance().toaster().show(inputBean.tips)
            }
            return false
        }
        return true
    }

    private fun showConfirmDialog(message: String, okText: String, listener: DialogInterface.OnClickListener) {
        // No dialog is shown when the fragment has no activity or the activity is finishing or
        // destroyed.
        fragment.activity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let {
            AlertDialog.Builder(it, R.style.Theme_AppCompat_Light_Dialog_Alert).apply {
                setMessage(message)
                setNegativeButton(R.string.video_editor_cancel, null)
                setPositiveButton(okText, listener)
                show()
            }
        }
    }

    private fun updateTitle(inputBean: InputBean, replace: Boolean) {
        // With replace, the title becomes the bean title and the method returns early. Otherwise
        // the title shows the watch-ad text while the ad manager reports the passed bean locked.
        val addOn = if (replace) {
            titleView?.text = this.inputBean.title
            return
        } else if (AppServices.instance().adManager().isLocked(inputBean)) {
            getString(R.string.watch_ad_unlock)
        } else {
            this.inputBean.title
        }
        titleView?.text = addOn
    }

    open fun showImage(file: File?) {
        // Both Glide caches are skipped, so a new crop written to the same tmpCropFile path is
        // loaded from disk, not from a cached copy.
        if (file != null && file.exists()) {
            chooseImageView?.apply {
                Glide.with(this)
                    .load(file)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(this)
            }
        } else {
            chooseImageView?.apply {
                setImageDrawable(
                    AppServices.instance()
                        .drawableOf(R.attr.video_editor_input_add_image)
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Only the picker code (sequenceNumber) and the crop code (requestCode) are handled. Any
        // other code returns false.
        if (requestCode != sequenceNumber && requestCode != this.requestCode) return false
        if (requestCode == sequenceNumber) {
            // pickPending is true only when the pick returned RESULT_OK.
            pickPending = resultCode == Activity.RESULT_OK
            onPickResult(requestCode, resultCode, data)
        } else if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                pickPending = false
                applyCropResult()
            } else {
                // A cancelled or failed crop of a fresh pick drops that pick's backup; the last
                // good image stays in imageUri.
                if (pickPending) originalFile?.delete()
                // 取消裁剪的话重新选择素材
                if (pickPending) {
                    startImagePicker()
                    pickPending = false
                }
            }
        }
        return true
    }

    open fun onPickResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When the bean asks for face detection and no face is found, the pick is dropped and a
        // dialog offers to reopen the picker. Third-party avatars are copied directly without
        // cropping. Other images have segmentation enabled only for non-network paths, are backed
        // up, then cropped.
        val uri = mediaPicker.parseImageResult(requestCode, resultCode, data)
        if (uri != null && uri.uri != null && inputBean.needFaceDetect()) {
            if (!hasFace(uri.uri)) {
                showConfirmDialog(
                    appContext.getString(R.string.video_editor_select_a_face_photo),
                    appContext.getString(R.string.video_editor_okay)
                ) { _: DialogInterface?, _: Int ->
                    startImagePicker()
                }
                return
            }
        }
        if (uri?.isThirdPartyAvatar == true && uri.uri != null) {
            copyPickedFile(uri, true)
        } else if (uri != null && uri.uri != null) {
            segmentEnabled = !PickerUtils.isNetworkPath(uri.uri.path) // 本地媒体才启用自带的抠图
            backupOriginalFileAsync(uri.uri.path)
            startCrop(uri.uri)
        }
    }

    private fun startCrop(uri: Uri) {
        val bean = inputBean
        prepareCropFile()
        // Without a mask file and outside the segment types, the plain cropper uses the bean size
        // for aspect and output. For example, 720x1280 gives aspect 720:1280 and output 720x1280,
        // with outputFormat 2 for ".jpg" and 1 otherwise. All other inputs use the mask cropper.
        if (!hasMaskFile() && !isSegmentType()) {
            // 无遮罩且非抠图类型，按素材宽高裁剪
            VEImageCropperActivity.start(
                fragment,
                uri,
                Uri.fromFile(tmpCropFile),
                VEImageCropperActivity.CropOption().also {
                    it.aspectX = bean.width
                    it.aspectY = bean.height
                    it.outputX = bean.width
                    it.outputY = bean.height
                    it.outputFormat = if (bean.pathExtension() == ".jpg") {
                        2
                    } else {
                        1
                    }
                },
                requestCode
            )
        } else {
            // The mask and mask background are passed only when non-empty, along with a
            // 0,0,width,height rect and the crop file path. The mode is 0 unless segmentEnabled,
            // and "catdogsegment" gives 3.
            VEMaskImageCropperActivity.start(
                fragment,
                uri,
                bean.mask?.takeIf { it.isNotEmpty() }?.let {
                    Uri.fromFile(File(resolveAbsolutePath(it)!!))
                },
                bean.maskBg?.takeIf { it.isNotEmpty() }?.let {
                    Uri.fromFile(File(resolveAbsolutePath(it)!!))
                },
                Rect(
                    0, 0,
                    bean.width, bean.height
                ),
                tmpCropFile!!.absolutePath,
                if (!segmentEnabled) 0 else {
                    // The bean type, compared case-insensitively: "HeadSegmentImage" gives 2 and
                    // "SegmentImage" gives 1.
                    when {
                        "segmentimage".equals(
                            inputBean.type,
                            ignoreCase = true
                        ) -> 1
                        "headsegmentimage".equals(
                            inputBean.type,
                            ignoreCase = true
                        ) -> 2

                        "catdogsegment".equals(
                            inputBean.type,
                            ignoreCase = true
                        ) -> 3
                        else -> 0
                    }
                },
                requestCode
            )
        }
    }

    private fun loadThirdPartyAvatar() {
        // A resolved avatar is copied in when the bean is set, without dispatching a change event.
        AvatarUtils.resolve(inputBean)?.let {
            copyPickedFile(it, false)
        }
    }

    private fun copyPickedFile(result: UriResource, dispatchEvent: Boolean) {
        // The backup runs asynchronously, while the copy into tmpCropFile runs on the calling
        // thread. A null path or a null crop file throws before imageUri changes, and the
        // exception is only printed.
        try {
            // 备份要裁剪的原文件
            val path = result.uri?.path
            backupOriginalFileAsync(path)
            FileUtils.copyFile(File(path!!), tmpCropFile!!)
            imageUri = Uri.fromFile(tmpCropFile)
            onInitialize()
            // 素材发生变化时分发变更事件
            if (dispatchEvent) {
                dispatchInputChangeEvent()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun applyCropResult(): Boolean {
        // Returns false and changes nothing when tmpCropFile is null or does not exist.
        val finalFile =
            tmpCropFile?.let {
                if (it.exists()) it else null
            } ?: return false
        imageUri = Uri.fromFile(finalFile)
        Logger.log(TAG, "setImageURI %s", imageUri)
        onInitialize()
        // 素材发生变化时分发变更事件
        dispatchInputChangeEvent()
        return true
    }

    private fun backupOriginalFileAsync(path: String?) {
        if (path == null) {
            return
        }
        // Returns when originalFile is not yet set. The copy runs on componentScope with
        // Dispatchers.IO, so it may still be running when startCrop opens the cropper.
        val target = originalFile ?: return
        componentScope.launch(Dispatchers.IO) {
            try {
                File(path).copyTo(target, true)
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed copy deletes the target, so a re-crop falls back to imageUri instead of
                // using a partial backup.
                target.delete()
            }
        }
    }

    /**
     * True only for a non-empty mask that resolves to an existing regular file.
     */
    private fun hasMaskFile() = inputBean.mask?.takeIf { it.isNotEmpty() }?.run {
        File(resolveAbsolutePath(this)!!).let {
            it.exists() && it.isFile
        }
    } ?: false

    /**
     * A case-insensitive match on the same three type names that startCrop maps to segment modes.
     */
    private fun isSegmentType() = "segmentimage".equals(inputBean.type, true)
            || "headsegmentimage".equals(inputBean.type, true)
            || "catdogsegment".equals(inputBean.type, true)

    private fun prepareCropFile() {
        if (tmpCropFile == null) {
            tmpCropFile =
                File(resolveAbsolutePath("/tmp_img_abc_ttt_${sequenceNumber}_$requestCode${inputBean.pathExtension()}")!!)
        }
    }

    /**
     * Both branches pass sequenceNumber, so the result comes back with the code onActivityResult
     * treats as a pick. Only the non-segment branch passes whether third-party avatars are allowed
     * (useThirdAvatar > 0).
     */
    fun startImagePicker() {
        if (isSegmentType()) {
            mediaPicker.startImagePickerForResult(
                fragment,
                11,
                PickerUtils.defaultMediaType(),
                inputBean.photoTipsUrl,
                sequenceNumber, needFaceDetectionList
            )
        } else {
            mediaPicker.startImagePickerForResult(
                fragment,
                11,
                sequenceNumber,
                false,
                inputBean.photoTipsUrl,
                inputBean.useThirdAvatar > 0,
                needFaceDetectionList
            )
        }
    }

    open fun setPendingImagePath(path: String?) {
        pendingImagePath = path
    }

    open fun selectedImageUri(): Uri? = imageUri

    /**
     * 检测是否有人像
     */
    fun hasFace(uri: Uri): Boolean {
        // The image is decoded through BitmapUtils.decodeUri with 1080, 1080, and a null decode
        // counts as no face. The finally block recycles the bitmap on every path.
        var bitmap: Bitmap? = null
        try {
            bitmap = BitmapUtils.decodeUri(appContext, uri, 1080, 1080)
            if (bitmap == null) return false
            return AppServices.instance().faceDetector().hasFace(bitmap)
        } finally {
            BitmapUtils.recycleBitmap(bitmap)
        }
    }

    companion object {
        private const val TAG = "InputImageComponent"
    }
}
