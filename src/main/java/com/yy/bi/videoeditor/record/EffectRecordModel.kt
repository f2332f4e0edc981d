/*
 * Holds the state of a multi-view effect recording session as LiveData, so observers see each
 * change: the selected view index and its camera info, the per-clip video, first-frame, shadow and
 * duration lists, and the recording state. A clip starts when createVideoPath and
 * createFirstFramePath append a path and a zero duration and set the state to RECORDING.
 * updateProgress then writes the clip's length in milliseconds and switches the state to FINISH
 * once the target length is reached. undoLast and rollback drop the last list entries, and
 * rollback also steps back one view. createRecordData snapshots everything, and exportGif replaces
 * the current clip with a GIF.
 */
package com.yy.bi.videoeditor.record

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dralavo.commonutil.util.FileUtil2
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.util.FfmpegHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.j_2
import io.reactivex.schedulers.Schedulers
import java.io.File
import logging.Logger
import tv.athena.util.RuntimeInfo
import tv.athena.util.common.FileUtils

/**
 * 用于存储录制中的信息
 */
class EffectRecordModel : ViewModel() {
    var mode: Int = 0
    var inputResourcePath: String? = null

    var inputBean: InputBean? = null


    //------------ 当前选中视图的索引 ------------
    var index = 0
    var isFinished = false // 当前视图录制结束
        private set
    var replaceIndex = -1
    val currentCameraInfo: InputBean.CameraInfo? get() = cameraInfoLiveData.value
    val cameraInfoLiveData = MutableLiveData<InputBean.CameraInfo>()
    /**
     * Resolved once, when the model is built; every generated path lives in this directory.
     */
    val tempDir: String = AppServices.getInstance().cache.tempCacheDir.absolutePath
    val recordState = MutableLiveData<RecordState>()
    val screenshotSoundPath by lazy { tempDir + File.separator + "screenshot.mp3" }
    val shadowPaths = MutableLiveData<ArrayList<String>>()
    val videoPaths = MutableLiveData<ArrayList<String>>()
    val durations = MutableLiveData<ArrayList<Float>>()
    val firstFramePaths = MutableLiveData<ArrayList<String>>()
    init {
        // Lists start empty so later in-place adds have a target. shadowPaths is not set here.
        if (videoPaths.value == null) videoPaths.value = arrayListOf()
        if (durations.value == null) durations.value = arrayListOf()
        if (firstFramePaths.value == null) firstFramePaths.value = arrayListOf()
        recordState.value = RecordState.NONE
        // write sound
        j_2.m(screenshotSoundPath)
            .f {
                // True only while the sound file is not yet on disk.
                !File(it).exists()
            }.n {
                File(it).parent
            }.E(Schedulers.c())
            .p(AndroidSchedulers.mainThread())
            .z {
                // Copies the bundled screenshot.mp3 asset using the value passed to this lambda.
                FileUtil2.copyAssetFile(RuntimeInfo.getAppContext(), "screenshot.mp3", it)
            }
    }

    fun isCurrentGif(): Boolean {
        // The extension check ignores case. The result is false when the bean, the view list, the
        // index or the output path is missing.
        return inputBean?.multiCameraInfo?.getOrNull(index)?.outputPath?.toLowerCase()?.endsWith(".gif") == true
    }

    fun isCurrentVideoOrGif(): Boolean {
        return inputBean?.multiCameraInfo?.getOrNull(index)?.outputPath?.toLowerCase()?.let {
            it.endsWith(".mp4") || it.endsWith(".gif")
        } ?: false
    }

    fun selectIndex(target: Int) {
        index = target
        // A target out of range still moves index but leaves the camera info unchanged.
        inputBean?.multiCameraInfo?.getOrNull(target)?.let {
            cameraInfoLiveData.value = it
        }
    }

    fun createRecordData(): EffectRecordData {
        val r = EffectRecordData()
        r.setIndex(index)
        r.setVideoList(videoPaths.value)
        r.setDurationList(durations.value?.toFloatArray())
        // Stored as the ordinal, or 0 (NONE) when unset; RecordState.fromValue maps it back.
        r.setState(recordState.value?.ordinal ?: 0)
        r.setShadowList(shadowPaths.value)
        r.setReplaceIndex(replaceIndex)
        r.setFirstFrameList(firstFramePaths.value)
        return r
    }

    fun updateProgress(progress: Float) {
        val d = durations.value
        if (d == null || d.isEmpty()) {
            return
        }
        // A duration slot exists for index only after createFirstFramePath has appended one.
        if (index < d.size) {
            //进度为毫秒
            d[index] = progress * 1000
            // Setting the same list again notifies observers of the in-place change.
            durations.value = durations.value
            Logger.warn("EffectRecordModel", "video index = ${index}, progress = ${progress}")
            val duration = d.getOrNull(index)
            // Example: a video view with recordDuration 5000 finishes at progress 5.0 (5000 ms).
            // Any other view finishes at 1.0 s (1000 ms). With no camera info the threshold is 0,
            // so any progress finishes.
            if (duration != null && duration + 0f >= if (isCurrentVideoOrGif()) currentCameraInfo?.recordDuration ?: 0 else 1000) {
                if (recordState.value != RecordState.FINISH) recordState.value = RecordState.FINISH
            }
        }

    }

    fun exportGif(callback: RecordCallback?) {
        val outputPath = createGifPath()
        val ffmpegHelper = FfmpegHelper()
        ffmpegHelper.setMediaListener(ExportMediaListener(ffmpegHelper, callback, this, outputPath))
        // Clears any file already at the output path before conversion writes to it.
        FileUtils.delete(outputPath)
        // Converts the clip at the current index; ExportMediaListener later swaps that entry for
        // the GIF path.
        ffmpegHelper.convertToGif(videoPaths.value?.getOrNull(index), outputPath)
    }

    //region 录制相关
    fun addFirstFramePath(firstFramePath: String?) {
        if (firstFramePath != null) {
            firstFramePaths.value?.add(firstFramePath)
            firstFramePaths.value = firstFramePaths.value
        }
    }

    fun addShadowPath(shadowPath: String?) {
        if (shadowPath != null) {
            shadowPaths.value?.add(shadowPath)
            shadowPaths.value = shadowPaths.value
        }
    }

    fun addVideoPath(videoPath: String?) {
        if (videoPath != null) {
            videoPaths.value?.add(videoPath)
            videoPaths.value = videoPaths.value
        }
    }

    fun markFinished() {
        isFinished = true
        recordState.value = RecordState.FINISH
    }

    /**
     * 移除LiveData数据中的最后一个值
     */
    private fun <T> removeLastFrom(live: MutableLiveData<ArrayList<T>>) {
        live.value?.let {
            // On an empty list nothing is removed and observers are not notified.
            if (it.isEmpty()) return@let
            it.removeAt(it.size - 1)
            live.value = it
        }
    }
    /**
     * Drops the last video, duration and first frame but keeps shadows, only re-emitting them. The
     * index stays put and the state returns to NONE.
     */
    fun undoLast(){
        removeLastFrom(videoPaths)
        removeLastFrom(durations)
        removeLastFrom(firstFramePaths)
        shadowPaths.value = shadowPaths.value
        isFinished = false
        recordState.value = RecordState.NONE
    }

    //创建录制第一帧截图的地址
    fun createFirstFramePath(): String {
        val r =
            "$tempDir${File.separator}first_frame_${inputBean?.id}" + System.currentTimeMillis() + ".jpg"
        File(r).also {
            if (it.exists()) FileUtils.delete(r)
        }
        // postValue delivers later on the main thread, while the durations list below changes
        // immediately.
        recordState.postValue(RecordState.RECORDING)
        // A zero-millisecond slot for the new clip that updateProgress fills.
        durations.value?.add(0f)
        durations.postValue(durations.value)
        return r
    }

    fun createGifPath(): String {
        return "$tempDir${File.separator}gif_${inputBean?.id}" + System.currentTimeMillis() + ".gif"
    }


    fun createShadowPath(): String {
        return "$tempDir${File.separator}shadow_${inputBean?.id}" + System.currentTimeMillis() + ".jpg"
    }

    fun createVideoPath(): String {
        File(tempDir).also {
            // Creates the temp directory on first use so the recorder can write into it.
            if (it.exists() == false) it.mkdirs()
        }
        val tempPath =
            "$tempDir${File.separator}record_video_${inputBean?.id}" + System.currentTimeMillis() + ".mp4"
        // The path is appended before recording, so videoPaths lines up with durations by index.
        videoPaths.value?.add(tempPath)
        videoPaths.postValue(videoPaths.value)
        Logger.warn("EffectRecordModel", "tempPath = $tempPath")
        return tempPath
    }

    //endregion
    //region 回滚相关

    fun rollback() {
        // At the first view there is nothing to roll back.
        if (index <= 0) return
        removeLastFrom(videoPaths)
        removeLastFrom(durations)
        removeLastFrom(firstFramePaths)
        removeLastFrom(shadowPaths)
        recordState.value = RecordState.NONE
        // Also refreshes cameraInfoLiveData for the previous view.
        selectIndex(index - 1)
    }

    fun getMixedMusicPath(): String? {
        // Joins the two strings with no separator, e.g. "/res/" + "bgm.mp3" gives "/res/bgm.mp3".
        // The result is null when either part is missing or the music name is empty.
        return inputResourcePath?.let {
            currentCameraInfo?.backgroundMusic?.takeIf { music -> music.isNotEmpty() }?.let {
                "$inputResourcePath${currentCameraInfo?.backgroundMusic}"
            }
        }
    }

}
