/*
 * Holds the shared state of the video edit page: cover shots sampled from the draft directory, the
 * bottom entrance items and export results, each published through LiveData. init must run first,
 * because it sets the draft controller that most methods read and subscribes to Sly messages;
 * onCleared ends that subscription. saveVideo starts an export by applying sticker frames to the
 * effect session, saving the draft's edit data and asking the expose service to export.
 * onExposeEvent then posts result codes and, on success, copies the file through saveToAlbum.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.bi.baseapi.service.expose.ExposeEvent
import com.bi.baseapi.service.expose.IExposeService
import com.bi.basesdk.EnvUriSetting
import com.bi.basesdk.SdkConstants
import com.bi.basesdk.data.DataCache
import com.bi.basesdk.service.ServiceManager
import com.bi.basesdk.util.FileUtils
import com.bi.minivideo.main.camera.VideoRecordConstants
import com.bi.minivideo.main.camera.edit.model.EntranceItem
import com.bi.minivideo.main.camera.edit.sticker.StickerBean
import com.bi.minivideo.main.camera.statistic.RecordStatistic
import com.bi.minivideo.opt.LocalVideo
import com.bi.minivideo.opt.LocalVideoManager
import com.bi.minivideo.utils.FrameIndexUtils
import com.bi.utils.DavinciLog
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.log.Logger2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ycloud.gpuimagefilter.filter.l0_2
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.pref.CommonPref
import app.log2.errorWithThrowable
import app.stickers.StickerManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.RuntimeInfo
import draft.EditDraftController
import effect.EffectHolder
import java.io.BufferedReader
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * 视频编辑页共享数据的 ViewModel
 */
class VideoEditViewModel(context: Application) : AndroidViewModel(context) {
    /**
     * Codes posted here: 1 from every failure path, 2 with the copied file's path after a
     * successful saveToAlbum, and 3 for expose event 18.
     */
    private val exportResultData: MutableLiveData<ExportResult> = MutableLiveData()
    private val app: Application = context
    /**
     * Set only by init. Any method that touches it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var editDraftController: EditDraftController
    /**
     * Never assigned in this class, so the owner must set it before saveVideo or
     * removeWaterMarkInDraft reach mEffectHolder.filterSession.
     */
    lateinit var mEffectHolder: EffectHolder
    private val shotPaths = MediatorLiveData<List<String>>()
    /**
     * Written from background threads with postValue, both by loadDefaultEntranceData and by
     * PostEntranceItems through entranceLiveData.
     */
    private val entranceItems = MediatorLiveData<List<EntranceItem>>()
    private val exposeService: IExposeService = ServiceManager.getInstance().getService(IExposeService::class.java)

    /**
     * Stays -1 until init. Only captureVideoShots reads this field; the export and event paths ask
     * editDraftController.getDraftId() instead.
     */
    private var draftId: Long = -1L
    /**
     * Each saveVideo call sets it, and copyVideoFile reads it after the export finishes to decide
     * whether to media-scan the copy.
     */
    private var needSaveLocal = false

    companion object {
        const val TAG = "VideoEditViewModel"

        /**
         * Keeps only regular files with content, so directories and zero-length covers never enter
         * the sample.
         */
        private fun isNonEmptyFile(file: File): Boolean {
            return file.isFile && file.length() > 0
        }

        /**
         * Plain lexicographic order on names, with a null on either side counted as equal. For
         * example, "10.jpg" sorts before "2.jpg", so numeric names sort numerically only when
         * padded to the same width.
         */
        private fun compareFileName(o1: File?, o2: File?): Int {
            return if (o1 == null || o2 == null) {
                0
            } else {
                o1.name.compareTo(o2.name)
            }
        }
    }

    val shotLiveData: MediatorLiveData<List<String>>
        get() = shotPaths

    val entranceLiveData: MediatorLiveData<List<EntranceItem>>
        get() = entranceItems

    val exportResult: LiveData<ExportResult>
        get() = exportResultData

    /**
     * Session config captured by exportVideo before any sticker is applied. An empty value gives
     * removeWaterMarkInDraft nothing to write back, and that method empties it again after use.
     */
    private var filterConfig: String = ""


    fun onProgress(progress: Long) {

    }

    /**
     * Reads the draft directory on the calling thread, sorts its non-empty files by name, passes
     * them to DavinciLog.interpolate, then takes shotsCount positions from
     * FrameIndexUtils.sampleIndex. Positions at or past the interpolated size are skipped, so the
     * result can be shorter than shotsCount.
     */
    fun captureVideoShots(shotsCount: Int): List<String> {
        val coverDir = editDraftController.getDraftDir(draftId)
        var covers = File(coverDir).listFiles(FileFilter { isNonEmptyFile(it) })

        // File.listFiles returns null when the path is not a readable directory. The empty array
        // lets the rest of the method run.
        if (covers == null) {
            covers = Array(0) { File("") }
        }

        covers?.sortWith(Comparator { o1, o2 -> compareFileName(o1, o2) })
        if (covers.isEmpty()) {
            MLog.error(TAG, "catpureVideoShot Failed! CoverList isEmpty")
        }

        val shotList = DavinciLog.interpolate(covers, shotsCount)
        MLog.info(TAG, "catpureVideoShot count: %s", shotList.size)
        val shots = ArrayList<String>(shotsCount)
        for (i in 0 until shotsCount) {
            val sampleIndex = FrameIndexUtils.sampleIndex(i, shotsCount, shotList.size)
            if (sampleIndex < shotList.size) {
                val shot = shotList[sampleIndex].absolutePath
                MLog.debug(TAG, "[sample:%s] Path: %s", sampleIndex, shot)
                shots.add(shot)
            }
        }
        return shots
    }

    fun init(draftId: Long, editDraftController: EditDraftController) {
        this.draftId = draftId
        this.editDraftController = editDraftController
        Sly.subscribe(this)
    }


    fun refreshShots() {
        // Uses setValue, which LiveData allows only on the main thread, so the file reads in
        // captureVideoShots also run there.
        shotPaths.value = captureVideoShots(VideoRecordConstants.VIDEO_SHOT_COUNT)
    }

    @SuppressLint("CheckResult")
    private fun exportVideo(video: LocalVideo, stickers: List<StickerBean>) {

        // On the io scheduler, this chain captures the session config into filterConfig, applies
        // each sticker, resets the expose target, saves the video, then hands off to export2. The
        // main-thread subscriber only logs that the export began; completion arrives later as an
        // ExposeEvent. An exception while applying stickers skips export2 and is only logged.
        Observable.just(mEffectHolder.filterSession)
                .doOnNext { pipeFilterSession ->
                    filterConfig = pipeFilterSession.l()
                    // Each StickerBean's order becomes the frame interval written into its effect
                    // template. An empty list adds no filters, but filterConfig is still captured.
                    for (exportBean in stickers) {
                        applyStickerFrames(exportBean.frame, exportBean.transform, exportBean.order, pipeFilterSession)
                    }
                }
                .doOnNext {
                    video.expose.target.dst = ""
                    video.expose.target.blurVideoRatio = 0f
                    video.expose.target.blurEffectPath = ""
                    video.expose.target.waterMarkDuration = 0.0
                    LocalVideoManager.getInstance().saveLocalVideo(video)
                }
                .flatMap { session ->
                    val audio = mEffectHolder.audioFilePath
                    export2(session, audio ?: "")
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    MLog.info(TAG, "Export Start!")
                }, {
                    MLog.warn(TAG, "Export Failed", it)
                })

    }

    /**
     * The subscribeOn(mainThread) on this inner Observable makes its doOnNext run on the main
     * thread even though the outer chain runs on io. Its local filterConfig shadows the field: the
     * local is read after the stickers were added, while the field keeps the config from before
     * them.
     */
    private fun export2(
            playerFilterSessionWrapper: l0_2,
            magicMusicUrl: String
    ): Observable<String> {
        //设置滤镜配置并开始导出
        return Observable.just("export")
                .doOnNext {
                    MLog.info(TAG, "start export")
                    val ep = editDraftController.getEditPrivate()
                    val draftManager = editDraftController.getDraftManager()
                    val draftId = editDraftController.getDraftId()
                    val filterConfig = playerFilterSessionWrapper.l()
                    playerFilterSessionWrapper.n()
                    MLog.debug(TAG, "[filterConfig:%s]", filterConfig)
                    MLog.debug(TAG, "[magicAudioFilePath:%s]", magicMusicUrl)
                    ep.filter = filterConfig
                    ep.magicSound = magicMusicUrl
                    ep.watermark = 1

                    draftManager.saveEditPrivate(draftId, ep)
                    exposeService.startExport(ep.owner, draftId, true)
                }.subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 将导出的视频拷贝到缓存 data 目录，并通知导出结果
     */
    @SuppressLint("CheckResult")
    private fun saveToAlbum(video: LocalVideo) {
        // The name uses local time in the pattern yyyyMMdd-HHmmss with Locale.US. Two saves within
        // the same second get the same name, so copyVideoFile finds the file existing and
        // ExportResult(1) is posted.
        val target = video.expose.target
        val dir = AppCacheFileUtil.getCacheDir("data")
        val path = dir!!.absolutePath
        val timeStamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        val outputFile = File("$path/$timeStamp.mp4")
        // Without observeOn, the callbacks run on an io thread, so they use postValue. A false
        // result and a thrown error both post code 1.
        Observable.fromCallable { copyVideoFile(File(target.dst), outputFile) }
            .subscribeOn(Schedulers.io())
            .subscribe({ success ->
                if (success) {
                    exportResultData.postValue(
                        ExportResult(
                            2,
                            outputFile.absolutePath
                        )
                    )
                } else {
                    exportResultData.postValue(ExportResult(1))
                }
            }, {
                exportResultData.postValue(ExportResult(1))
            })
    }


    /**
     * The return value says whether a new output file was created and the source was copied into
     * it, and it is false when the file already exists. The copy runs on the calling thread, so
     * call it off the main thread. A failed media scan is only logged.
     */
    private fun copyVideoFile(inputFile: File, outputFile: File): Boolean {
        var result = false
        try {
            // The file must be new. If it already exists, or createNewFile throws, result stays
            // false and the method returns before copying.
            result = !outputFile.exists() && outputFile.createNewFile()
        } catch (ignored: Exception) {
        }
        if (!result) {
            return false
        }
        try {
            copyFileWithCheck(inputFile, outputFile)
        } catch (cause: Throwable) {
            MLog.warn(TAG, "Copy Video File Failed!", cause)
            return false
        }
        if (needSaveLocal) {
            try {
                scanMediaFile(outputFile)
            } catch (cause: Throwable) {
                MLog.warn(TAG, "Failed to Scan File!", cause)
            }
        }
        MLog.info(TAG, "Copy Video File Success!")
        return true
    }

    @Throws(IOException::class)
    private fun copyFileWithCheck(src: File, dstFile: File) {
        if (!src.exists()) {
            throw IOException("File NOT exist! " + src.absolutePath)
        }
        val parentDir = dstFile.parentFile
        // Creates any missing parent directories before the copy.
        if (!parentDir.exists()) {
            parentDir.mkdirs()
        }
        FileUtils.copyFile(src, dstFile)
    }

    @Throws(Exception::class)
    fun scanMediaFile(file: File) {
        if (!file.exists()) {
            throw IOException("File NOT exist! " + file.absolutePath)
        }

        val mContext = getApplication<Application>()
        val contentResolver = mContext.contentResolver
        val mimeType = if (file.name.endsWith(".mp4")) "video/*" else "image/*"

        if (contentResolver != null) {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.TITLE, file.name) // title
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name) // name
            values.put(MediaStore.Images.Media.DATA, file.absolutePath)// data：文件的绝对路径
            values.put(MediaStore.Images.Media.SIZE, file.length())// size
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType) //Mime
            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        }

        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        mediaScanIntent.data = Uri.fromFile(file)
        mContext.sendBroadcast(mediaScanIntent)
    }


    private fun reportHiido(isSuccess: String) {
        val statistic = RecordStatistic.instance
        Logger2.info(TAG, "camera " + statistic.cameraName)
        // The statistic's hasMusicMagic entries are joined with "#" (a and b become "a#b") and
        // passed to StickerManager.applyStickers.
        StickerManager.applyStickers(statistic.hasMusicMagic.joinToString("#"))

    }


    override fun onCleared() {
        super.onCleared()
        Sly.unSubscribe(this)
    }

    @MessageBinding
    fun onExposeEvent(exposeEvent: ExposeEvent) {
        MLog.info(TAG, "Receive ${editDraftController.getDraftId()} ExposeEvent: $exposeEvent $this")
        editDraftController.getEditPrivate()

        val draftManager = this.editDraftController.getDraftManager()
        val draftId = editDraftController.getDraftId()
        val exposePrivate = draftManager?.getExposePrivate(draftId)
        when (exposeEvent.event) {
            18 -> exportResultData.postValue(
                ExportResult(
                    3
                )
            )
            19 -> {
                MLog.info(TAG, "Export Failed")
                val statistic = RecordStatistic.instance
                // saveVideo stored a start timestamp here, and subtracting it gives the elapsed
                // time. For example, a start at 5000 ms and an event at 12000 ms leave 7000.
                statistic.exportStartTime =
                    SystemClock.elapsedRealtime() - statistic.exportStartTime
                removeWaterMarkInDraft()

                exportResultData.postValue(ExportResult(1))
                reportHiido("2")
            }
            20 -> {
                MLog.info(TAG, "Export Succeeded")
                val statistic = RecordStatistic.instance
                statistic.exportStartTime =
                    SystemClock.elapsedRealtime() - statistic.exportStartTime

                removeWaterMarkInDraft()
                // The draft's video gets its stage and status set and is saved before saveToAlbum
                // copies its expose target's dst file.
                val video = editDraftController.getDraftManager().getLocalVideo(draftId)
                MLog.info(TAG, "Export Success! exportFile:  " + exposePrivate!!.dst)
                video.stage = 49
                video.status = 3
                LocalVideoManager.getInstance().saveLocalVideo(video)
                saveToAlbum(video)
                reportHiido("1")

            }
        }

    }

    /**
     * Acts only when filterConfig is non-empty and the session exists. It passes the config to the
     * session's d(), writes it into the edit data's filter and saves the draft, then empties
     * filterConfig so a second call does nothing.
     */
    fun removeWaterMarkInDraft() {
        MLog.info(TAG, "removeWaterMaskInDraft")
        if (!TextUtils.isEmpty(filterConfig)) {
            val filterSession = mEffectHolder.filterSession
            if (filterSession != null) {
                filterSession.d(filterConfig)
                val editPrivate = editDraftController.getEditPrivate()
                editPrivate.filter = filterConfig
                val dredtId = editDraftController.getDraftId()
                editDraftController.getDraftManager().saveEditPrivate(dredtId, editPrivate)
                filterConfig = ""
            }
        }
    }

    /**
     * Reads the asset as UTF-8 and joins its lines with no separator, so lines "a" and "b" give
     * "ab". Any failure, such as a missing asset, is logged and returns an empty string, even if
     * some lines were already read.
     */
    private fun readAssetText(fileName: String): String {
        var ret = ""
        var reader: BufferedReader? = null
        try {
            val Result = StringBuilder()
            reader = BufferedReader(InputStreamReader(app.assets.open(fileName), "utf-8"))
            var line = reader.readLine()
            while (line != null) {
                Result.append(line)
                line = reader.readLine()
            }
            ret = Result.toString()
        } catch (e: Throwable) {
            errorWithThrowable(TAG, "getJsonFromAssets", e)
        } finally {
            FileUtils.closeQuietly(reader)
        }

        return ret
    }



    /**
     * 加载编辑页面底部入口数据加载逻辑 （从默认本地配置加载）
     */
    @SuppressLint("CheckResult")
    fun loadDefaultEntranceData() {
        val fileName = "DefaultEditToolConfiguration.json"

        Observable.just(readAssetText(fileName))
                .map { json ->
                    val entranceItems =
                        Gson().fromJson<List<EntranceItem>>(json, object : TypeToken<List<EntranceItem>>() {}.type)

                    MLog.info(TAG, "entranceItems:$entranceItems")
                    return@map entranceItems
                }
                .flatMapIterable { it }
                .sorted { a, b -> a.order - b.order }
                .doOnNext {
                    it.setDefaultIconRes()
                }
                .doOnNext {
                    // Every "govo" in the URL is replaced. With the test environment on and
                    // use_govo_server false, both steps apply: "govo" becomes "govotest" and then
                    // "iovotest". The preference defaults to true when unset.
                    if (it.uedUrl.contains("govo")) {
                        if (EnvUriSetting.isTest()) {
                            it.uedUrl = it.uedUrl.replace("govo", "govotest")
                        }
                        if (!CommonPref.instance().getBoolean("use_govo_server", true)) {
                            it.uedUrl = it.uedUrl.replace("govo", "iovo")
                        }
                    }
                }
                .toList()
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // A non-empty list is saved to DataCache and posted. An empty one is only
                    // logged, so observers keep their previous value.
                    if (!it.isEmpty()) {
                        DataCache.getInstance().saveList(it, true)
                        MLog.info(TAG, "Load Server Entrance Data Success: %s", it.size)
                        entranceItems.postValue(it)
                    } else {
                        MLog.warn(TAG, "Load Entrance Data is Empty!")
                    }
                }, {
                    MLog.error(TAG, "Load Entrance Data Failed!", it)

                })
    }

    /**
     * 加载编辑页底部入口数据
     */
    fun loadEntranceData() {
        loadDefaultEntranceData()
    }

    // 在输出目录下生成临时贴纸特效目录，并拷贝特效包
    fun prepareStickerDir(): String {
        // getOutputDir ends with a separator, so ".temp" becomes a child folder named by the
        // current time. writeEffectConfig and findOfeffectFile expect myeffect.ofeffect in that
        // folder.
        val configDirPath = getOutputDir() + ".temp" + File.separator + BasicConfig.getCurrentMilliSecondFormat()
        FileUtils.copyAssetFile(BasicConfig.getInstance().appContext, "stickerEffect.zip", configDirPath)
        return configDirPath
    }

    /**
     * Every sticker gets its own temp directory and filled template. A template write failure is
     * logged and rethrown, which fails the export chain. A directory without an ".ofeffect" file makes the !! throw, which fails the
     * whole export chain.
     */
    private fun applyStickerFrames(list: List<File>, transform: StickerBean.Transform, timeInterval: Int, filterSession: l0_2) {

        val stickerDir = prepareStickerDir()
        try {
            writeEffectConfig(stickerDir, list, timeInterval)
        } catch (e: Exception) {
            MLog.error(TAG, e)
            throw e
        }
        val stickerpath = findOfeffectFile(stickerDir)!!

        val filterId = filterSession.c(14, "-1")
        // 为新建的特效滤镜设置贴纸参数
        val params = hashMapOf<Int, Any>().apply {
            put(1, stickerpath)
            put(64, longArrayOf(0, 99999))
            put(8192, true)
            put(32, floatArrayOf(transform.x, transform.y))
            put(1024, transform.rotation)
            put(4096, transform.scale)
        }

        filterSession.v(filterId, params)

    }



    /**
     * Returns dirPath + "/" + the name of the first entry, in listFiles order, that ends with
     * ".ofeffect". A missing directory or no match gives null.
     */
    fun findOfeffectFile(dirPath: String): String? {
        val file = File(dirPath)
        if (!file.exists()) {
            return null
        }
        var files = file.listFiles()
        for (i in files.indices) {
            if (files[i].getName().endsWith(".ofeffect")) {
                return dirPath + "/" + files[i].getName()
            }
        }
        return null
    }

    @Throws(Exception::class)
    fun writeEffectConfig(effectDir: String, imgs: List<File>, timeInterval: Int) {

        try {
            val targetFile = effectDir + File.separator + "myeffect.ofeffect"
            val file = File(targetFile)
            var buffer = ByteArray(file.length().toInt())
            FileInputStream(file).use { fis ->
                fis.read(buffer)
            }
            var pngconfig = String(buffer, Charset.forName("UTF-8"))

            pngconfig = pngconfig.replace("\$PNG_COUNT\$", "" + imgs.size)

            var pngpathList = ""
            for (png in imgs) {
                pngpathList += "\"${png.absolutePath}\","
            }
            if (pngpathList.length > 0) {
                pngpathList = pngpathList.substring(0, pngpathList.length - 1)
            }
            pngconfig = pngconfig.replace("\$PNG_ARRAY_STRING\$", "" + pngpathList)
            pngconfig = pngconfig.replace("\$PNG_TIMEINTERVAL\$", "" + timeInterval)
            pngconfig = pngconfig.replace("\$UUID\$", "" + UUID.randomUUID().toString())
            FileOutputStream(file).use { outputStream ->
                outputStream.write(pngconfig.toByteArray())
            }
        } catch (e: Exception) {
            throw e
        }
    }




    /**
     * Returns true once the export is scheduled, not finished. A set SK_SKIP_EXPORT flag is
     * consumed: it is reset and this call returns false, so the next call exports. A draft without
     * a local video also returns false.
     */
    fun saveVideo(
            isBackground: Boolean,
            needSaveLocal: Boolean,
            publishText: String,
            needUploadLyRic: Boolean,
            stickers: List<StickerBean>
    ): Boolean {
        if (CommonPref.instance().getBoolean(SdkConstants.SK_SKIP_EXPORT, false)) {
            CommonPref.instance().putBoolean(SdkConstants.SK_SKIP_EXPORT, false)
            return false
        }
        val statistic = RecordStatistic.instance
        statistic.exportStartTime = SystemClock.elapsedRealtime()
        MLog.error(TAG, "saveVideo for %s", editDraftController.getDraftId())
        this.needSaveLocal = needSaveLocal
        val draftManager = editDraftController.getDraftManager()
        val video = draftManager.getLocalVideo(editDraftController.getDraftId())
        if (video == null) {
            MLog.error(TAG, "Could not get Local Video for draft: %s", editDraftController.getDraftId())
            return false
        }
        video.uploadWay = 2
        video.needSaveLocal = this.needSaveLocal
        video.setHiidoInfo(statistic.sceneId, statistic.hasMusicMagic, statistic.extraInfo)
        exportVideo(video, stickers)
        return true
    }

    fun hasStoragePermission(): Boolean {
        val ctx: Context = BasicConfig.getInstance().appContext
        return ctx.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 输出目录位于应用外部缓存目录下的 biugo/.output/
     *
     * @return 存储不可用或无权限时返回 null
     */
    fun getOutputDir(): String? {
        // A NullPointerException while reading the storage state is swallowed, which leaves state
        // null and makes the method return null.
        var state: String? = null
        try {
            state = Environment.getExternalStorageState()
        } catch (e: NullPointerException) {

        }
        if (Environment.MEDIA_MOUNTED == state) {
            if (!hasStoragePermission()) {
                return null
            }

            val OUTPUT_DIR_NAME = "biugo/.output"
            // The path ends with a separator, as in <externalCacheDir>/biugo/.output/, so callers
            // can append names directly. The directory is created if missing, and null is returned
            // when that fails.
            val pathFile =
                RuntimeInfo.appContext.externalCacheDir.toString() + File.separator + OUTPUT_DIR_NAME + File.separator

            val file = File(pathFile)
            if (file.exists() || file.mkdirs()) {
                return pathFile
            }
        }
        return null
    }

}
