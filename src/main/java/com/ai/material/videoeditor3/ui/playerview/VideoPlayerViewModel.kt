/*
 * Exports a SkyTimeline to a video file for a caller's ExportCallback and runs only one export at
 * a time. exportVideo resets the shared flags, prepares the output path, can attach watermark
 * effects, and hands a SkyEncodingCallback to the timeline. That callback's methods reset the
 * flags, detach the watermarks and post results to the main thread. Cancelling works by polling:
 * requestCancel and onCleared set flags that shouldBeCancelled reports to the encoder.
 */
package com.ai.material.videoeditor3.ui.playerview

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEncodingCallback
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyErrorCode
import com.yy.skymedia.SkyTimeline
import export.ExportCallback
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import log.Logger

internal class VideoPlayerViewModel(appContext: Application) : AndroidViewModel(appContext) {

    /**
     * Set for the span of one export and checked on entry, so an overlapping call is dropped with
     * only a log line and no callback.
     */
    private var exporting = false
    private var cancelRequested = false
    private var cleared = false

    /**
     * Watermark effects added for the current export, kept so that onError and onFinish can detach
     * them from the timeline once encoding ends.
     */
    private val watermarkEffectList: ArrayList<SkyEffect> by lazy {
        ArrayList<SkyEffect>()
    }

    fun requestCancel() {
        cancelRequested = true
    }

    /**
     * Last reported whole percent; it is -1 before the first report so that 0 is still delivered.
     */
    private var progress = -1

    private val mainHandler = Handler(Looper.getMainLooper())

    fun exportVideo(
        timeline: SkyTimeline,
        file: File,
        encodingParams: SkyEncodingParams,
        isHadWater: Boolean,
        callback: ExportCallback?
    ) = viewModelScope.launch(Dispatchers.Main) {

        if (exporting) {
            Logger.i(TAG, "export: isExporting")
            return@launch
        }

        exporting = true
        cancelRequested = false
        progress = -1

        val startTime = System.currentTimeMillis()

        Logger.i(TAG, "export start.")

        // Callback methods are always posted to mainHandler, so listeners run on the main thread
        // whatever thread the encoder calls from.
        mainHandler.post {
            callback?.onPreExport()
        }

        // An old file is removed first, so the existence check in onFinish reflects only this
        // export.
        if (file.exists()) {
            Logger.i(TAG, "export: delete exist file.")
            file.delete()
        }
        if (file.parentFile?.exists() == false) {
            Logger.i(TAG, "export: create dir.")
            file.parentFile?.mkdirs()
        }

        Logger.i(TAG, "export: add watermarks")
        if (isHadWater) {
            // 加水印
            AppServices.instance()
                .watermarkService()
                .addWatermarks(timeline, (timeline.duration * 1000).toInt())
                .let { effects ->
                    watermarkEffectList.clear()
                    // Only SkyEffect instances from the returned list are kept, and a null result
                    // leaves the list empty.
                    effects?.filterIsInstance<SkyEffect>()?.let {
                        watermarkEffectList.addAll(it)
                    }
                }
        }

        timeline.exportVideoAsync(file.absolutePath, encodingParams, object : SkyEncodingCallback {

            override fun onError(code: Int) {
                exporting = false
                cancelRequested = false

                watermarkEffectList.forEach {
                    it.removeFromOwner()
                }

                Logger.i(TAG, "export error. code=$code")
                mainHandler.post {
                    // The Cancel code becomes onCancelExport, and every other code becomes
                    // onError.
                    if (code == SkyErrorCode.Cancel) {
                        callback?.onCancelExport()
                    } else {
                        callback?.onError(code, "export failed.")
                    }
                }
            }

            override fun onFinish() {
                // A finish with no file on disk counts as a failure and goes through onError,
                // which resets the flags and detaches the watermarks.
                if (file.exists().not()) {
                    // 文件不存在认为导出失败
                    onError(-1083)
                    return
                }

                exporting = false
                cancelRequested = false

                watermarkEffectList.forEach {
                    it.removeFromOwner()
                }

                Logger.i(TAG, "export finish. time spend ${System.currentTimeMillis() - startTime}ms")
                Logger.i(TAG, "export file. ${file.length() / 1024 / 1024f}Mb, ${file.absolutePath}")

                mainHandler.post {
                    callback?.onSuccess(file)
                }
            }

            override fun onProgress(progress: Double, total: Double) {
                // Example: progress 2.5 of total 10 gives 25. Repeated 25s are dropped by the
                // comparison below, so a percent is never posted twice in a row.
                val currentProgress = (progress * 100 / total).toInt()
                if (currentProgress != this@VideoPlayerViewModel.progress) {
                    this@VideoPlayerViewModel.progress = currentProgress
                    Logger.i(TAG, "export progress=$currentProgress")

                    // Once the ViewModel is cleared, progress is no longer posted, but onError and
                    // onFinish still post.
                    if (cleared.not()) {
                        mainHandler.post {
                            callback?.onProgress(currentProgress)
                        }
                    }
                }
            }

            // The encoder polls this method, which returns true once onCleared or requestCancel
            // has run since this export started.
            override fun shouldBeCancelled(): Boolean {
                return cleared || cancelRequested
            }
        })
    }



    /**
     * Marks the ViewModel as cleared, so a running export is cancelled through shouldBeCancelled
     * and stops posting progress.
     */
    override fun onCleared() {
        super.onCleared()
        cleared = true
    }

    companion object {
        private const val TAG = "VideoPlayerViewModel"
    }

}
