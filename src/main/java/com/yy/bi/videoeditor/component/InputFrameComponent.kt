/*
 * Provides an editor input that lets the user pick one jpg, png or mp4 and turns it into a list of
 * file paths. A picked image is used as is: its paths become the input data, the first one is
 * shown in chooseView, and listeners are notified. A picked mp4 first goes to the picker's cropper
 * under requestEditVideo. When the cropped result returns, frames are extracted on a background
 * thread into a vframe folder under the template folder. mediaResources is then replaced by those
 * frame files and notifyInputChanged runs on the UI thread. mediaResources is the shared state
 * behind getPickedResources and the thumbnail restored by onInitialize.
 */
package com.yy.bi.videoeditor.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dralavo.commonutil.thread.ThreadUtil
import com.dralavo.commonutil.util.FileUtil2
import com.ycloud.api.process.AdClickHandler
import com.ycloud.api.process.IMediaListener
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.SequenceFrameCfg
import com.yy.bi.videoeditor.util.FfmpegHelper
import com.yy.bi.videoeditor.utils.ClickUtils
import java.io.File

/**
 * 序列帧输入组件：选择图片直接使用；选择视频则先裁剪，再抽帧到 vframe 目录
 */
class InputFrameComponent(context: Context, container: ViewGroup) : BaseInputComponent<ArrayList<String>>(context, container) {

	protected var titleView: TextView? = null
	protected var chooseView: ImageView? = null
	protected var rootView : View? = null
	/**
	 * Set by cropVideo to the cropper's destination file; frame extraction reads this file, not
	 * the path it is handed.
	 */
	private var videoPath: String? = null
	/** Where the frames and the cut video go: the template's folder. */
	private val outputPath: String? get() = inputResourcePath
	/**
	 * 媒体选择器选择的结果
	 */
	private val mediaResources = ArrayList<UriResource>()

	/**
	 * Input counts as valid once something is selected or the config waives validation; otherwise
	 * the config's tips are shown if showTips is set, and false is returned.
	 */
	override fun handleEnabledChange(showTips: Boolean): Boolean {
		if (getCfg().selectData == null && !getCfg().ignoreValid) {
			if (getCfg() != null && showTips) {
				AppServices.getInstance().getTipsService().showTips(getCfg().tips)
			}
			return false
		}
		return true
	}

	fun getView(): View? {
		return rootView
	}

	override fun onInputBeanSet(bean: InputBean) {
		titleView?.text = bean.title
	}

	/**
	 * Restores the thumbnail from the first picked resource's path, if there is one.
	 */
	override fun onInitialize() = loadThumbnail(getPickedResources().mapNotNull { it.uri?.path })

	override fun initViews() {
		// The title and root open the picker through a debounced handler, while chooseView opens
		// it directly and then removes root's listener.
		val onClickListener: View.OnClickListener  = View.OnClickListener { view -> onPickClick(this, view) }
		titleView?.setOnClickListener(onClickListener)
		rootView?.setOnClickListener(onClickListener)
		chooseView?.setOnClickListener(View.OnClickListener { view -> onChooseClick(this, view) })
	}

	override fun createView(layoutInflater: LayoutInflater, container: ViewGroup): View {
		rootView = layoutInflater.inflate(R.layout.video_editor_input_img, container, false)
		titleView = rootView?.findViewById(R.id.title_tv)
		chooseView = rootView?.findViewById(R.id.choose_tv)
		return rootView!!
	}

	fun pickMedia(sequenceFrameCfg: SequenceFrameCfg?) {
		// Without a sequence config the minimum length passed to the picker is 1000; otherwise
		// minVideoLen is truncated to an Int.
		var minSequenceDur = 1000
		if (sequenceFrameCfg != null) {
			minSequenceDur = sequenceFrameCfg.minVideoLen.toInt()
		}
		mediaPicker.justSingleMediaPickerForResult(fragment, requestEditImage, arrayOf("jpg", "png", "mp4"), minSequenceDur)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
		// Only this component's two request codes are handled; any other code returns false.
		if (requestCode != requestEditImage.toInt() && requestCode != requestEditVideo.toInt()) {
			return false
		}
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestEditImage.toInt()) {
				// A new pick replaces every earlier one.
				mediaResources.clear()
				val resources = mediaPicker.parseImageResults(requestCode, resultCode, data)
				if (resources == null) return false
				mediaResources.addAll(resources)
				if (mediaResources.isEmpty()) return false
				val uri: Uri? = mediaResources[0]?.uri
				val path: String? = uri?.getPath()
				if (path.isNullOrEmpty()) return false
				// An mp4 needs a sequenceFrameCfg, and without one the pick is rejected with false
				// even though mediaResources already holds it.
				if (isMp4(path)) {
					val sequenceDes = getCfg().sequenceFrameCfg
					if (sequenceDes == null) {
						return false
					}
					cropVideo(path, sequenceDes)
				} else {
					// Image branch: every picked path becomes input data, and the first path is
					// shown as the thumbnail.
					val list = ArrayList<String>()
					for (uri in mediaResources) {
						uri?.uri?.path?.also { list.add(it) }
					}
					loadThumbnail(list)
					setInputData(list)
					notifyInputChanged()
				}
			} else {
				// Crop-result branch: the input data is set to the picked paths before any frames
				// exist, and notification waits until extraction ends.
				val result = mediaPicker.parseVideoCropResult(requestCode, resultCode, data)
				val path: String? = result?.outputPath
				if (path.isNullOrEmpty()) return false
				val list = ArrayList<String>()
				for (uri in mediaResources) {
					uri?.uri?.path?.also { list.add(it) }
				}
				loadThumbnail(list)
				setInputData(list)
				if (isMp4(path)) {
					extractFramesAsync(path, getCfg().sequenceFrameCfg)
				}
			}
			return true
		}
		return false
	}

	private fun cropVideo(videoPath: String, sequenceFrameCfg: SequenceFrameCfg) {
		// The file name is built only from the two request codes, so every crop by this component
		// writes to the same file in the template folder.
		val toPath: String = VideoEditOptions.getResAbsolutePath(
				outputPath, "video_wtp" + requestEditImage + "_" + requestEditVideo + ".mp4")
		this.videoPath = toPath
		val cfg = getCfg()
		val width = cfg.width
		val height = cfg.height
		mediaPicker.startVideoCropperForResult(
				fragment,
				videoPath,
				toPath,
				sequenceFrameCfg.minVideoLen,
				sequenceFrameCfg.maxVideoLen,
				width,
				height,
				0,
				getCfg().aspectRatioType,
				requestEditVideo)
	}

	private fun extractFramesAsync(path: String, sequenceFrameCfg: SequenceFrameCfg?) {
		// Extraction runs off the UI thread; its result comes back through FrameExtractListener.
		ThreadUtil.runAsync(Runnable{ extractFrames(this, path, sequenceFrameCfg) })

	}

	fun getPickedResources(): List<UriResource> {
		return mediaResources
	}

	private fun isMp4(path: String?): Boolean {
		if (path == null) return false
		// Lower-casing first makes the check case-insensitive, so "CLIP.MP4" counts as mp4.
		val tmp = path.toLowerCase()
		return tmp.endsWith(".mp4")
	}

	private fun finishInputAsync() {
		// onEnd may run on the extraction thread, so the notification is posted to the UI thread.
		ThreadUtil.runOnUiThread(Runnable { finishInput(this) })
	}

	companion object {

		fun onPickClick(inputFrameComponent: InputFrameComponent, view: View) {
			// Clicks that ClickUtils.isFastClick reports as too close together, using 500 as the
			// window, are ignored.
			if (!ClickUtils.isFastClick(500)) {
				inputFrameComponent.pickMedia(inputFrameComponent.getCfg()?.sequenceFrameCfg)
			}
		}

		private fun onChooseClick(inputFrameComponent: InputFrameComponent, view : View) {
			inputFrameComponent.pickMedia(inputFrameComponent.getCfg()?.sequenceFrameCfg)
			inputFrameComponent.rootView?.setOnClickListener(null)
		}

		private fun extractFrames(inputFrameComponent: InputFrameComponent, videoPath: String, sequenceFrameCfg: SequenceFrameCfg?) {
			// With no template folder, nothing is extracted and the input is never notified.
			inputFrameComponent.outputPath?.apply {
				val saveChildPath = this + File.separator + "vframe"
				// A missing vframe folder is created, and extraction is abandoned if that fails;
				// an existing folder is passed to FileUtil2.deleteDir before new frames are
				// written.
				if (!File(saveChildPath).exists()) {
					if (!File(saveChildPath).mkdirs()) {
						return
					}
				} else {
					FileUtil2.deleteDir(saveChildPath, false)
				}
				val medioInfo = AdClickHandler.getMediaInfo(videoPath, false)
				val dur = medioInfo?.duration ?: 0.0
				// A missing or non-positive duration stops extraction.
				if (dur <= 0) {
					return
				}
				val ffmpegHelper = FfmpegHelper()
				val frameListener: IMediaListener = FrameExtractListener(ffmpegHelper, inputFrameComponent, saveChildPath)
				ffmpegHelper.setMediaListener(frameListener)
				// The interval is the duration divided by the number of framePathList entries, or
				// by 1 when there is none; a duration of 6.0 with 3 entries gives 2.0.
				val frame = sequenceFrameCfg?.framePathList?.size?:1
				val eachFrameDurMs = dur / frame
				ffmpegHelper.extractFrames(inputFrameComponent.videoPath, eachFrameDurMs.toFloat(), saveChildPath)
			}
		}

		private fun finishInput(inputFrameComponent: InputFrameComponent) {
			inputFrameComponent.notifyInputChanged()
		}

		/**
		 * On error the helper is only released, so the input is not refreshed; on end the frames
		 * are loaded, the helper released, and listeners notified.
		 */
		private class FrameExtractListener internal constructor(private val ffmpegHelper: FfmpegHelper, private val inputFrameComponent: InputFrameComponent, private val outputPath: String) : IMediaListener {

			override fun onProgress(progress: Float) {
				//do nothing
			}

			override fun onError(errCode: Int, errMsg: String) {
				ffmpegHelper.release()
			}

			override fun onEnd() {
				//vframe目录下生成多张图片后
				inputFrameComponent.loadFrameFiles(outputPath)
				ffmpegHelper.release()
				inputFrameComponent.finishInputAsync()
			}

			override fun onExtraInfo(extra: Int, obj: String) {
				//do nothing
			}
		}
	}

	/**
	 * 把视频缩略图抽到这里
	 */
	private fun loadThumbnail(list: List<String>?) {
		if (list == null || list.isEmpty()) {
			return
		}
		val path = list[0]
		if (TextUtils.isEmpty(path)) {
			return
		}
		// Caching is turned off in memory and on disk, so each load reads the file anew.
		val showView = chooseView
		if (showView != null) {
			Glide.with(showView)
					.load(path)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.skipMemoryCache(true)
					.centerCrop()
					.into(showView)
		}
	}

	fun loadFrameFiles(outputPath: String) {
		// Files are sorted by pathname, so frames are listed in file-name order; a missing or
		// empty folder leaves mediaResources unchanged.
		val files = File(outputPath).listFiles()?.apply { sort() }
		if (files != null && files.isNotEmpty()) {
			mediaResources.clear()
			for (file in files) {
				mediaResources.add(UriResource(Uri.fromFile(file), 1))
			}
		}
	}
}
