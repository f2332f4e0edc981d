/*
 * Lets the user pick an mp4 clip, sends it to the cropper, and keeps the cropped result as this
 * input's video file with a thumbnail preview. Picker results come back under sequenceNumber and
 * cropper results under requestCode, and onActivityResult tells them apart. The cropper writes to
 * cropVideoFile. On success that file is renamed onto inputVideoFile, and listeners are notified.
 * videoPath is null until an existing file is set, which is what the enabled check tests.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ai.material.videoeditor3.R
import com.bumptech.glide.Glide
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.utils.UriResourceUtils
import com.yy.bi.videoeditor.widget.VeCornerImageView
import kotlinx.coroutines.h1_2
import kotlinx.coroutines.launch
import media.BitmapLoader
import java.io.File

open class InputVideoComponent protected constructor() : BaseInputComponent<String>(null, null) {

  /**
   * Built on first access from sequenceNumber and requestCode, so both must be set by then; 3 and
   * 7 give "video_wtp3_7_crop.mp4".
   */
  val cropVideoFile: File by lazy {
    val cropFilePath = resolveAbsolutePath("video_wtp" + sequenceNumber + "_" + requestCode + "_crop.mp4")
    File(cropFilePath!!)
  }
  private lateinit var inputVideoFile: File

  private var titleView: TextView? = null
  var previewImage: VeCornerImageView? = null
    private set
  private var rootView10: View? = null

  // 已选视频文件存在时返回其路径
  open val videoPath: Any?
    get() {
      // Null before onInputBeanSet has run or when the chosen file has been removed.
      if (!::inputVideoFile.isInitialized) {
        return null
      }
      return if (!inputVideoFile.exists()) {
        null
      } else inputVideoFile.absolutePath
    }

  private fun applyCroppedFile(cropFile: File) {
    // The old file is deleted first so the cropped file can take over its path.
    inputVideoFile.delete()
    cropFile.renameTo(inputVideoFile)
    updateVideoPreviewImage(inputVideoFile.absolutePath)
    dispatchInputChangeEvent()
  }

  private fun cropVideo(videoPath: String?) {
    if (videoPath == null || videoPath.isEmpty()) {
      return
    }

    // A leftover crop is removed so the existence check after the cropper returns only sees this
    // run's output.
    if (cropVideoFile.exists()) {
      cropVideoFile.delete()
    }
    inputBean.let {
      mediaPicker.startVideoCropperForResult(
        fragment,
        videoPath,
        cropVideoFile.absolutePath,
        it.maxLength,
        it.width,
        it.height,
        0,
        it.aspectRatioType,
        false,
        requestCode,
      )
    }
  }

  private fun loadSelectedVideo() {
    val videoResource = UriResourceUtils.fromInputBean(inputBean)
    if (videoResource != null) {
      val file = File(videoResource.uri?.path)
      if (file.exists()) {
        inputVideoFile = file
        updateVideoPreviewImage(file.absolutePath)
      }
    }
  }

  fun updateVideoPreviewImage(videoPath: String) {

    // The thumbnail is read in one coroutine, and the image view is set from a nested one only
    // when a bitmap came back.
    lifecycleScope.launch(h1_2.b()){
      val bitmap = BitmapLoader.loadVideoThumbnail(videoPath)
      if (bitmap != null) {
        lifecycleScope.launch(h1_2.c()){
          previewImage?.let {
            Glide.with(it).load(bitmap).into(it)
          }
        }
      }
    }
  }

  override fun handleEnabledChange(enabled: Boolean): Boolean {
    if (inputBean.ignoreValid) return true
    if (videoPath == null) {
      if (enabled) {
        AppServices.getInstance().getToastService().showToast(inputBean.tips)
      }
      return false
    }
    return true
  }

  /**
   * Nothing is redrawn here; the preview is set from onInputBeanSet and from crop results.
   */
  override fun onInitialize() {

  }

  override fun onInputBeanSet(bean: InputBean) {
    titleView?.text = bean.title
    // The order sets the file: first the default "_ok" path, then an existing selectData file,
    // then an existing file from the bean's resource URI.
    inputVideoFile =
      File(resolveAbsolutePath("video_wtp" + sequenceNumber + "_" + requestCode + "_ok.mp4")!!)
    val macroValue = bean.selectData
    if (macroValue is String) {
      val selectedFile = File(macroValue)
      if (selectedFile.exists()) {
        inputVideoFile = selectedFile
        updateVideoPreviewImage(selectedFile.absolutePath)
      }
    }
    loadSelectedVideo()
  }

  override fun initViews() {
    val clickListener = View.OnClickListener {
      // Limited to mp4 and the bean's maxLength; the result returns under sequenceNumber.
      mediaPicker.startVideoPickerForResult(fragment, inputBean.maxLength, arrayOf("mp4"), sequenceNumber)
    }
    previewImage?.setOnClickListener(clickListener)
    titleView?.setOnClickListener(clickListener)
  }

  override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
    val view = inflater.inflate(R.layout.video_editor_3_input_video, container, false)
    titleView = view.findViewById(R.id.title_tv)
    previewImage = view.findViewById(R.id.choose_tv)
    rootView10 = view
    return view
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    if (requestCode == sequenceNumber || requestCode == this.requestCode) {
      if (requestCode == sequenceNumber) {
        // A picked clip goes straight to the cropper; a null or empty path stops there.
        val videoResource = mediaPicker.parseVideoResult(requestCode, resultCode, data)
        val videoPath = videoResource?.uri?.path
        cropVideo(videoPath)
        // 跳转裁剪页面
      } else if (requestCode == this.requestCode) {
        val videoResource2 = mediaPicker.parseVideoCropResult(requestCode, resultCode, data)
        // Applied only when the crop result parses and the output file exists; both request codes
        // are consumed either way.
        if (videoResource2 != null) { // 检查裁剪结果。
          if (cropVideoFile.exists()) {
            applyCroppedFile(cropVideoFile)
          }
        }

      }
      return true
    }
    return false
  }


}
