/*
 * Exports a watermarked or blurred copy of a video with VideoExporter and reports progress,
 * success and errors to registered listeners on the main thread. It can also copy a result into a
 * public output folder and register it in MediaStore. `init` records the source, marked and "ins"
 * files. `exportInsMarkedVideo` picks a source and calls `exportVideo`, which builds the exporter
 * through `createExportTask` and prepares its filter chain on an IO thread before starting it on
 * the main thread. `outputFile` and `exportTask` are shared across these calls and mark the one
 * export in flight; `encodeState` pairs each start of ExportEnvironment with its stop.
 */
package com.ai.fly.biz.material.export

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.ai.fly.utils.DurationUtil
import com.ai.fly.utils.MaskUtil
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.bi.baseapi.service.watermark.IVideoWatermarkService.Listener
import com.dralavo.commonutil.thread.ThreadUtil
import com.dralavo.commonutil.util.FileUtil2
import com.ycloud.api.process.ExportListener
import com.ycloud.api.process.MediaInfo
import com.ycloud.api.process.MediaProbe
import com.ycloud.api.process.VideoExporter
import com.ycloud.gpuimagefilter.filter.VideoFilterChain
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import java.io.File
import java.io.IOException
import java.util.LinkedList
import log.debugDefault
import log.info
import log.warn
import media.ExportEnvironment
import tv.athena.annotation.ServiceRegister
import tv.athena.util.RuntimeInfo

/**
 * Registered as the implementation of IVideoWatermarkService; all state lives in the instance, and
 * each `init` call replaces it.
 */
@ServiceRegister(serviceInterface = IVideoWatermarkService::class)
class VideoWatermarkService : IVideoWatermarkService {

    private var originalVideoFile: File? = null
    private var markedVideoFile: File? = null
    private var insMarkedVideoFile: File? = null
    private var exportTask: VideoExporter? = null
    private var videoDurationMs = 0
    /**
     * Null means the source has not been probed since the last `init`; `probeSourceVideo` sets it
     * to true or false.
     */
    private var exportRequired: Boolean? = null

    /**
     * 文件保存的DCIM 路径
     */
    private var dcimFile: File? = null

    /**
     * 正在输出的文件
     */
    private var outputFile: File? = null

    /**
     * Only touched on the main thread: add and remove hop there, and every notify runs through
     * `ThreadUtil.runOnMain`.
     */
    private val listeners = LinkedList<Listener>()

    /**
     * 0 initially, 1 after `acquireBlurEffect` started ExportEnvironment, and -1 after
     * `releaseBlurEffect`; this keeps `ExportEnvironment.stop` to one call per start.
     */
    private var encodeState = 0

    /**
     * 默认不启用自动拷贝到DCIM
     */
    private var autoCopyEnabled = false

    /**
     * Init File!
     *
     * @param originalVideo  source
     * @param markedVideo    marked video
     * @param durationMillis video real duration
     */
    override fun init(originalVideo: File?, markedVideo: File?, durationMillis: Int) {
        // `File.length()` is 0 for a missing file, so this returns with all state unchanged when
        // neither file has content.
        if ((originalVideo == null || originalVideo.length() == 0L)
            && (markedVideo == null || markedVideo.length() == 0L)
        ) {
            debugDefault(
                "VideoWatermarkService",
                "Video File Not Exists!"
            )
            return
        }
        originalVideoFile = originalVideo
        // If `markedVideo` is null, the check above guarantees `originalVideo` is non-null with
        // content. For example, /a/clip.mp4 yields /a/export_clip.mp4.
        markedVideoFile = markedVideo ?: File(originalVideo!!.parentFile, "export_" + originalVideo.name)
        val markedVideoName: String = markedVideoFile!!.name
        // For a name not ending in .mp4 or .m4a, the original (if it exists) stands in as marked
        // and ins file. `exportInsMarkedVideo` then returns it directly without exporting.
        if (!markedVideoName.endsWith(".mp4") && !markedVideoName.endsWith(".m4a")) {
            if (originalVideo != null && originalVideo.exists()) {
                markedVideoFile = originalVideo
            }
            insMarkedVideoFile = markedVideoFile
            info("VideoWatermarkService", "File $markedVideoFile is Not Video Skip!")
        } else {
            // Example: export_clip.mp4 gives ins_export_clip.mp4 in the same folder.
            insMarkedVideoFile =
                markedVideoFile?.let { File(it.parentFile, "ins_" + markedVideoFile!!.name) }
        }
        videoDurationMs = durationMillis
        // Clears the previous probe result so the next export probes the new source.
        exportRequired = null
        info(
            "VideoWatermarkService", "Init File Path! OriginalVideo: " + originalVideo +
                    " \n MarkedVideoPath:" + markedVideoFile?.name +
                    " \n InsMarkedVideo: " + insMarkedVideoFile?.name
        )
    }

    override fun getInsMarkedVideoFile(): File? {
        return insMarkedVideoFile
    }

    /**
     * Builds an exporter that writes to a "tmp_" sibling of `markedVideo` and is renamed only on
     * success, so a partial file never carries the final name.
     */
    private fun createExportTask(flags: Int, sourceFile: File, markedVideo: File): VideoExporter {
        val ctx = RuntimeInfo.getAppContext()
        val outputVideoPath: String = sourceFile.absolutePath
        val outputTempFile: File = getTempFile(markedVideo)
        // Removes a leftover temp file from an earlier failed or cancelled run before the exporter
        // opens it.
        if (outputTempFile.exists()) {
            outputTempFile.delete()
        }
        // Bit 0x2 (blur) turns ExportEnvironment on only around the exporter's construction, and
        // the next step turns it off again.
        if ((flags and 0x2) == 0x2) {
            ExportEnvironment.setEnabled(true)
        }
        val exporter = VideoExporter(ctx, outputVideoPath, outputTempFile.absolutePath, null)
        ExportEnvironment.setEnabled(false)
        exporter.setFrameRate(22)
        exporter.setQuality(2500 / 1000f)

        exporter.setListener(object : ExportListener {
            override fun onEnd() {
                releaseBlurEffect()
                exporter.stop()
                exporter.release()
                exportTask = null
                // The rename decides the outcome: if it fails, listeners get an error even though
                // encoding finished.
                val re = outputTempFile.renameTo(markedVideo)
                info("VideoWatermarkService", "Export Video Success! Rename result: $markedVideo $re")
                if (re) {
                    // Auto copy applies only to the plain marked file, never to the ins file.
                    if (autoCopyEnabled && markedVideo == markedVideoFile) {
                        copy2DCIM(markedVideo)
                        info("VideoWatermarkService", "Auto Copy Video 2 DCIM")
                    }
                    dispatchSuccess(markedVideo)
                } else {
                    dispatchError(IllegalStateException(""))
                }
                // Clearing `outputFile` lets a new `exportVideo` call proceed.
                outputFile = null
            }

            override fun onError(errorType: Int, s: String) {
                warn(
                    "VideoWatermarkService",
                    "export Video onError :  errorType $errorType s =$s"
                )
                releaseBlurEffect()
                exporter.stop()
                exporter.release()
                exportTask = null
                // Deletes the partial temp output so no stale tmp_ file remains.
                if (outputTempFile.exists()) {
                    outputTempFile.delete()
                }
                outputFile = null
                dispatchError(IllegalStateException("Export error $errorType $s"))
            }

            override fun onProgress(progress: Float) {
                info("VideoWatermarkService", "export Video onProgress : $progress")
                // Converts the fraction to a percent, for example 0.42 becomes 42.
                dispatchProgress((progress * 100).toInt())
            }

            override fun onExtraInfo(infoType: Int, msg: String?) {}
        })
        return exporter
    }

    /**
     * Probes when no result exists yet, or whenever a positive duration is already known. A
     * width/height ratio above 0.8 marks export as not required: 1080x1080 gives 1.0 (false) and
     * 1080x1920 gives 0.5625 (true).
     */
    private fun probeSourceVideo(sourceVideo: File) {
        if (exportRequired == null || videoDurationMs > 0) {
            val info: MediaInfo? = MediaProbe.probe(sourceVideo.absolutePath, false)
            if (info != null && info.width.toFloat() / info.height > 0.8) {
                exportRequired = false
                info("VideoWatermarkService", "Skip export video!")
            } else {
                exportRequired = true
            }
            if (info != null) {
                // Replaces the caller's duration with the probed one, multiplied by 1000 and
                // truncated, so 12.5 becomes 12500.
                videoDurationMs = (info.duration * 1000).toInt()
                info("VideoWatermarkService", "Src video During $videoDurationMs")
            }
        }
    }

    override fun exportInsMarkedVideo(biugoId: String) {
        // An ins file that already has content is reported as success at once, without exporting.
        if (insMarkedVideoFile != null && insMarkedVideoFile!!.length() > 0) {
            dispatchSuccess(insMarkedVideoFile!!)
            return
        }
        if (originalVideoFile != null && originalVideoFile!!.length() > 0) {
            info(
                "VideoWatermarkService",
                "ExportInsMarkedVideo From Original Video ${originalVideoFile!!.name}"
            )
            // Flags 1 or 2 = 3 request both the mask effect and the stack blur, starting from the
            // untouched original.
            exportVideo(1 or 2, biugoId, originalVideoFile!!, insMarkedVideoFile!!)
        } else if (markedVideoFile != null && markedVideoFile!!.length() > 0) {
            info(
                "VideoWatermarkService",
                "ExportInsMarkedVideo From Marked Video ${markedVideoFile!!.name}"
            )
            // The marked video already carries its mask, so only the blur bit 0x2 is set.
            exportVideo(0x2, biugoId, markedVideoFile!!, insMarkedVideoFile!!)
        } else {
            info("VideoWatermarkService", "ExportInsMarkedVideo Failed Original Video Not Exist")
            dispatchError(IllegalStateException("Original Video NOT Exist! $originalVideoFile"))
        }
    }

    /**
     * Starts one export. The effect chain is prepared off the main thread in the order probe,
     * mask, blur, and `exporter.start()` runs back on the main thread.
     */
    private fun exportVideo(
        flags: Int,
        biugoId: String,
        sourceVideo: File,
        markedVideo: File
    ) {
        // A non-null `outputFile` means an export is running, and the new request is dropped
        // without any callback.
        if (outputFile != null) {
            return
        }
        acquireBlurEffect()
        info(
            "VideoWatermarkService",
            "Start Export @" + biugoId + " Video " + sourceVideo + " -> " + markedVideo
        )
        // Set before the async preparation so a second call made in the meantime is rejected.
        outputFile = markedVideo
        val exporter = this.createExportTask(flags, sourceVideo, markedVideo)
        val filterChain = exporter.filterChain
        Observable.just<VideoFilterChain>(filterChain)
            .doOnNext { chain ->
                probeSourceVideo(sourceVideo)
            }.doOnNext { chain ->
                if ((flags and 0x1) == 0x1) {
                    // Uses `videoDurationMs` from the probe step just before, which is why the
                    // probe step runs first.
                    MaskUtil.getInstance().applyEffect(
                        chain,
                        RuntimeInfo.getAppContext(),
                        biugoId,
                        videoDurationMs
                    )
                }
            }.doOnNext { chain ->
                if ((flags and 0x2) == 0x2) {
                    exporter.setEffectScale(1f)
                    // Resolves to <cacheDir>/effect/SodaInsBlurEffect. The stackblur.zip asset is
                    // copied there, and effect0.ofeffect inside it is added to the chain.
                    val path: String = resolveEffectPath(INS_EFFECT_STACK_BLUR)
                    copyEffectAsset(path, "stackblur.zip")
                    chain.addEffect("$path/effect0.ofeffect", 1.0f)
                }
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ chain ->
                exporter.start()
                // Reports 0 percent right after start, before the exporter's own progress arrives.
                dispatchProgress(0)
            }, { error: Throwable ->
                releaseBlurEffect()
                // Cleans up only when this exporter is still the current task; `cancel` or a newer
                // export may already have cleared or replaced it.
                if (exportTask === exporter) {
                    exporter.stop()
                    exporter.release()
                    exportTask = null
                    outputFile = null
                }
                dispatchError(error)
            })
        // Assigned right after subscribing, while preparation runs on the IO thread, so the
        // identity check in the error handler can match it.
        exportTask = exporter
    }

    private fun resolveEffectPath(name: String?): String {
        return getEffectDir() + "/" + name
    }

    /**
     * Creates the cache subfolder on first use; the mkdirs result is not checked.
     */
    private fun getEffectDir(): String {
        val ctx = RuntimeInfo.getAppContext()
        val file: File = File(ctx.cacheDir, "effect")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    /**
     * Example: /a/ins_x.mp4 gives /a/tmp_ins_x.mp4.
     */
    private fun getTempFile(file: File): File {
        return File(file.parentFile, "tmp_" + file.name)
    }

    private fun dispatchSuccess(file: File) {
        // Callbacks may come from exporter or IO threads; posting to main keeps `listeners`
        // single-threaded.
        ThreadUtil.runOnMain { notifyListenersSuccess(file) }
    }

    private fun notifyListenersSuccess(f: File) {
        for (listener in listeners) {
            listener.onSuccess(f)
        }
    }

    private fun dispatchProgress(progress: Int) {
        ThreadUtil.runOnMain { notifyListenersProgress(progress) }
    }

    private fun notifyListenersProgress(progress: Int) {
        for (listener in listeners) {
            listener.onProgress(progress)
        }
    }

    private fun dispatchError(error: Throwable) {
        ThreadUtil.runOnMain { notifyListenersError(error) }
    }

    private fun notifyListenersError(error: Throwable) {
        for (listener in listeners) {
            listener.onError(error)
        }
    }

    /**
     * The exception thrown on a missing folder travels to the `exportVideo` error handler, which
     * releases the exporter and reports the error.
     */
    private fun copyEffectAsset(filepath: String, effectName: String) {
        FileUtil2.ensureDirectory(filepath)
        FileUtil2.copyAssetTo(RuntimeInfo.getAppContext(), effectName, filepath)
        val exist = File(filepath).exists()
        if (exist) {
            info("VideoWatermarkService", "Copy Effect $effectName Success")
        } else {
            info("VideoWatermarkService", "Copy Effect $effectName Error")
            throw RuntimeException("Copy $effectName Failed! $filepath is NOT FOUND!")
        }
    }

    /**
     * Null is ignored. Off the main thread the call is re-posted and re-entered on main, and
     * duplicates are never added twice.
     */
    override fun addListener(listener: Listener?) {
        listener?.run {
            if (ThreadUtil.isMainThread()) {
                if (!listeners.contains(this)) {
                    listeners.add(this)
                }
                info("VideoWatermarkService", "AddListener: $this")
                return
            }
            ThreadUtil.runOnMain { addListenerOnMain(this) }
        }
    }

    private fun addListenerOnMain(listener: Listener) {
        addListener(listener)
    }

    /**
     * Mirrors `addListener`; removal always happens on the main thread.
     */
    override fun removeListener(listener: Listener?) {
        listener?.run {
            if (ThreadUtil.isMainThread()) {
                listeners.remove(this)
                info("VideoWatermarkService", "Remove Listener: $this")
                return
            }
            ThreadUtil.runOnMain { removeListenerOnMain(this) }
        }
    }

    private fun removeListenerOnMain(listener: Listener) {
        removeListener(listener)
    }

    /**
     * Stops ExportEnvironment only if `acquireBlurEffect` started it; it is called from the end,
     * error and failed-preparation paths.
     */
    private fun releaseBlurEffect() {
        if (encodeState == 1) {
            ExportEnvironment.stop()
        }
        encodeState = -1
    }

    /**
     * Starts ExportEnvironment only when its state reports 1, and records that here so the
     * matching release stops it.
     */
    private fun acquireBlurEffect() {
        if (ExportEnvironment.getState() == 1) {
            encodeState = 1
            ExportEnvironment.start()
        }
    }

    /**
     * Clears `outputFile` and `exportTask` at once so a new export may begin; stopping and
     * releasing the old exporter run on a background thread.
     */
    override fun cancel() {
        val task: VideoExporter = exportTask ?: return
        outputFile = null
        exportTask = null
        ThreadUtil.runOnBackground { cancelExportTask(task) }
        info("VideoWatermarkService", "cancel ??")
    }

    private fun cancelExportTask(exportTask: VideoExporter) {
        val begin: Long = System.currentTimeMillis()
        exportTask.stop()
        exportTask.release()
        val finish: Long = System.currentTimeMillis() - begin
        info("VideoWatermarkService", "Cancel Finish $finish")
    }

    override fun copy2DCIM(videoFile: File) {
        // Files are treated as already copied when the last copy has the same byte length; names
        // and content are not compared.
        if (dcimFile != null && dcimFile!!.length() == videoFile.length()) {
            info("VideoWatermarkService", "DICM File is Same , Skip copy?")
            return
        }
        Observable.just<File>(videoFile)
            .map { source: File ->
                val dstFile: File = File(DurationUtil.getOutputDir() + DurationUtil.createFileName())
                copyFileToTarget(source, dstFile)
                insertIntoMediaStore(dstFile)
                dstFile
            }.subscribeOn(Schedulers.io())
            .subscribe({ copiedFile ->
                dcimFile = copiedFile
                info("VideoWatermarkService", "Copy VideoFile Success! $copiedFile")
            }, { t ->
                info("VideoWatermarkService", "Copy VideoFile Error! $t")
            })
    }

    @Throws(IOException::class)
    private fun copyFileToTarget(sourceFile: File, target: File) {
        // Throws rather than returning, so the copy chain in `copy2DCIM` ends in its error
        // handler.
        if (!sourceFile.exists()) {
            throw IOException("File NOT exist! " + sourceFile.absolutePath)
        }
        val parentFile: File = target.parentFile
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        FileUtil2.copyFile(sourceFile, target)
    }

    @Throws(Exception::class)
    fun insertIntoMediaStore(file: File) {
        if (!file.exists()) {
            throw IOException("File NOT exist! " + file.absolutePath)
        }
        val context: Context = RuntimeInfo.getAppContext()
        val resolver: ContentResolver? = context.contentResolver
        val mimeType: String = if (file.name.endsWith(".mp4")) "video/*" else "image/*"
        if (resolver != null) {
            val values = ContentValues()
            values.put(MediaStore.Video.VideoColumns.TITLE, file.name)
            values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.name)
            values.put(MediaStore.Video.VideoColumns.DATA, file.absolutePath)
            values.put(MediaStore.Video.VideoColumns.SIZE, file.length())
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType)
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        }

        //发广播通知图库更新
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        // Asks the media scanner to index the file, independent of whether the resolver insert
        // happened.
        intent.data = Uri.fromFile(file)
        context.sendBroadcast(intent)
    }

    companion object {
        private const val INS_EFFECT_STACK_BLUR = "SodaInsBlurEffect"
    }
}
