/*
 * Backs one video preview item: loadTemplateConf fetches a template configuration,
 * loadFontsForEffects resolves font URLs for its effect items, and startComponentDownload hands
 * background video, effect and font tasks to ComponentDownloadService, publishing each stage
 * through componentLoadStatus. Separately it downloads the current moment's video, saves files to
 * the gallery, reports plays and downloads, and mirrors share, download and comment counts from
 * EventBus events. Most of this reads the moment given to setMoment, so that call should come
 * first. The instance registers with the default EventBus when built and unregisters, cancelling
 * component tasks, in onCleared.
 */
package com.ai.fly.video.preview

import android.app.Application
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.base.service.ReportService
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.common.mvvm.SingleLiveEvent
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.login.LoginService
import com.ai.fly.video.R
import com.ai.fly.video.VideoService
import com.ai.fly.video.VideoShareService
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.ViewModelCall
import com.dralavo.arch.viewmodel.ViewModelResult
import com.dralavo.log.Logger
import com.dralavo.log.Logger2
import com.dralavo.templatemaker.TemplateService
import com.dralavo.templatemaker.bean.ComponentResLoadStatus
import com.dralavo.templatemaker.bean.EffectItem
import com.dralavo.templatemaker.bean.GetConfBymakeIdRsp
import com.dralavo.templatemaker.bean.TmpBgVideo
import com.dralavo.templatemaker.download.ComponentDownloadService
import com.dralavo.templatemaker.font.FontManger
import com.yy.mobile.http.download.FileInfo
import events.MomentCommentEvent
import events.MomentDownloadEvent
import events.MomentShareEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import state.PreviewUiState
import component.ComponentListener
import component.ComponentTask
import tasks.EffectItemTask
import tasks.FontItemTask
import tasks.TmpBgVideoTask
import tv.athena.core.axis.Axis

class VideoPreviewItemViewModel(private val application: Application) : BaseAndroidViewModel(application) {

    val uiState = MutableLiveData<PreviewUiState>()

    val downloadStatus = SingleLiveEvent<LoadState>()

    val saveResult = SingleLiveEvent<Boolean>()

    val shareCount = MutableLiveData<Int>()

    val downloadCount = MutableLiveData<Int>()

    val commentCount = MutableLiveData<Int>()

    /**
     * Services are looked up once at construction and are nullable, so every use goes through a
     * safe call.
     */
    private val videoService: VideoService? = Axis.getService(VideoService::class.java)

    private val loginService: LoginService? = Axis.getService(LoginService::class.java)

    private val reportService: ReportService? = Axis.getService(ReportService::class.java)

    private val templateService: TemplateService? = Axis.getService(TemplateService::class.java)

    private var moment: MomentWrap? = null

    val componentLoadStatus = MutableLiveData<ComponentResLoadStatus>()

    val materialStatus = MutableLiveData<LoadState>()

    /**
     * Id returned by startTask for the latest component download; cancelTemplateTask uses it to
     * cancel that task.
     */
    private var taskId: String? = null

    private var templateCall: ViewModelCall? = null

    /**
     * True while the font URL lookup is pending; componentLoadStatus is not yet loading then, so
     * loadTemplateConf checks this flag separately to refuse a second load.
     */
    private var fontLoading = false

    private fun onTemplateMakerLoaded(result: ViewModelResult<GetConfBymakeIdRsp>?) {
        // A null result, null response or null inner data all end in an error status carrying
        // result's error, which may itself be null.
        val conf = result?.data?.data
        if (conf != null) {
            val tmpBgVideo = conf.bgVideoInfo
            val effectItems = conf.effectItems
            loadFontsForEffects(tmpBgVideo, result, effectItems)
        } else {
            Logger2.error("VideoPreviewItemViewModel", "loadDataForTemplateMaker error", result?.error)
            componentLoadStatus.value = ComponentResLoadStatus.error(result?.error, null)
        }
    }

    private fun loadFontsForEffects(tmpBgVideo: TmpBgVideo?, result: ViewModelResult<GetConfBymakeIdRsp>, effectItems: Map<Int, EffectItem>?) {
        // Keeps only effects whose first input names a font; the order of this list is what lets
        // the response be matched back by index.
        val requestFontKeys = effectItems?.values?.filter {
            val fontName = it.inputList?.firstOrNull()?.fontName
            fontName != null
        }
        if (requestFontKeys?.isNotEmpty() == true) {
            fontLoading = true
            // The filter above guarantees inputList is non-null with a non-null first fontName, so
            // the keys line up one-to-one with requestFontKeys. Example: effects A (font "x"), B
            // (no font), C (font "y") request ["x", "y"], and response index 1 sets C's fontUrl.
            val keys = requestFontKeys.map { it.inputList!!.first().fontName }
            newCall(FontManger.getFontUrlByName(keys.filterNotNull())) {
                // When the lookup returns no data, no fontUrl is set, yet the flag is still
                // cleared and the download still starts.
                it?.data?.forEachIndexed { index, fontInfo ->

                    val effect = requestFontKeys.getOrNull(index)
                    if (effect != null && fontInfo.fontPath != null) {
                        effect.fontUrl = fontInfo.fontPath
                    }
                }
                fontLoading = false
                startComponentDownload(tmpBgVideo, result, effectItems)
            }
        } else {
            startComponentDownload(tmpBgVideo, result, effectItems)
        }
    }

    private fun startComponentDownload(tmpBgVideo: TmpBgVideo?, result: ViewModelResult<GetConfBymakeIdRsp>, effectItems: Map<Int, EffectItem>?) {
        // 如果视频背景不存在
        if (isBgVideoInvalid(tmpBgVideo)) {
            // An invalid background short-circuits everything: success is published with an empty
            // task list and no effect or font task is created, even when effect items exist.
            componentLoadStatus.value = ComponentResLoadStatus.success(
                Pair(result.data.data, arrayListOf<ComponentTask<*>>())
            )
            return
        }
        val tasks = mutableListOf<ComponentTask<*>>()
        // isBgVideoInvalid already rejected null above, but the compiler cannot smart-cast through
        // that call.
        if (tmpBgVideo != null) {
            tasks.add(TmpBgVideoTask(tmpBgVideo))
        }
        // Each effect gets one EffectItemTask, plus a FontItemTask only when
        // FontManger.needsDownload says the font is absent.
        effectItems?.forEach { it ->
            val value = it.value
            tasks.add(EffectItemTask(value))
            val fontKeys = value.inputList?.firstOrNull()?.fontName
            if (FontManger.needsDownload(fontKeys)) {
                tasks.add(FontItemTask(value))
            }
            if (fontKeys != null) {
                // fontPath is pointed at the local font file whenever a font is named, whether or
                // not that file is downloaded yet.
                value.fontPath = FontManger.getFontFile(fontKeys).absolutePath
            }
        }

        if (tasks.isNotEmpty()) {
            val manager = Axis.getService(ComponentDownloadService::class.java)
            // Every listener callback pairs the configuration data with the current task list so
            // observers and loadedResult can read both, except onLoading, which carries progress
            // only.
            taskId = manager?.startTask(tasks.toList(), object : ComponentListener<List<ComponentTask<*>>> {
                override fun onStart(param: Any?, tasks: List<ComponentTask<*>>?) {
                    componentLoadStatus.value = ComponentResLoadStatus.start(Pair(result.data.data, tasks))
                }

                override fun onSuccess(param: Any?, tasks: List<ComponentTask<*>>?) {
                    componentLoadStatus.value = ComponentResLoadStatus.success(Pair(result.data.data, tasks))
                }

                override fun onFailure(param: Any?, componentResFileBeans: List<ComponentTask<*>>?, error: Throwable?) {
                    componentLoadStatus.value = ComponentResLoadStatus.error(error, Pair(result.data.data, componentResFileBeans))
                }

                override fun onLoading(param: Any?, componentResFileBeans: List<ComponentTask<*>>?, progress: Float) {
                    componentLoadStatus.value = ComponentResLoadStatus.loading(progress)
                    Logger2.debug("VideoPreviewItemViewModel", "onLoading:progress=$progress")
                }
            })
        } else {
            componentLoadStatus.value = ComponentResLoadStatus.success(
                Pair(result.data.data, arrayListOf<ComponentTask<*>>())
            )
        }
        Logger2.debug("VideoPreviewItemViewModel", result.data.toString())
    }

    private var downloadCall: ViewModelCall? = null

    init {
        EventBus.getDefault().register(this)
    }

    fun reportPlay(mid: Int, impressionId: Long, materialId: String, materialType: String) {
        newCall(Axis.getService(ReportService::class.java)?.reportVideoPlay(mid, impressionId, materialId, materialType)) { logPlayReport(it) }
    }

    private fun logPlayReport(result: ViewModelResult<Int>?) {
        Logger.tag("VideoPreviewViewModel")
            .info("result${result?.data}")
    }

    fun recordDownload() {
        // The local moment's counter is bumped first and pushed to downloadCount through the same
        // id-matching checks that events use.
        moment?.apply {
            iDownloadNum += 1
            updateDownloadCount(this)
        }

        // With no moment set, the report still goes out with id 0 and empty material fields.
        val momId = moment?.lMomId ?: 0L
        val materialId = moment?.sMaterialId ?: ""
        val materialType = moment?.sMaterialType ?: ""

        this.newCall(reportService?.reportVideoDownload(momId, materialId, materialType)) {
            logDownloadReport(it)
        }
    }

    private fun logDownloadReport(result: ViewModelResult<Int>?) {
        Log.d("VIDEO", "report result=${result?.data}")
    }

    private fun onMaterialLoaded(result: ViewModelResult<RestResponse<MaterialItem>>?) {
        // A missing result falls back to a negative code, so it lands in the failure branch.
        // Example: code 0 with a null biId yields "Invalid data.(0)".
        val code = result?.data?.code ?: -8870
        val data = result?.data?.data

        if (code >= 0) {
            if (data?.biId != null) {
                materialStatus.postValue(LoadState.success("success", data))
            } else {
                materialStatus.postValue(LoadState.failure("Invalid data.($code)"))
            }
        } else {
            materialStatus.postValue(LoadState.failure("Failed to load data.($code)"))
        }
    }

    fun fetchMakeSameConf(makeSameId: String) {
        // postValue is used here and in onMaterialLoaded, so the LiveData is updated through the
        // main thread even if the callback runs elsewhere.
        materialStatus.postValue(LoadState.LOADING)
        // Uses getConfBySkyMediaUmakeId and reports to materialStatus, unlike loadTemplateConf,
        // which feeds componentLoadStatus.
        var call = templateService?.getConfBySkyMediaUmakeId(makeSameId)

        newCall(call) {
            onMaterialLoaded(it)
        }
    }

    fun setMoment(moment: MomentWrap?) {
        this.moment = moment
    }

    /**
     * 保存到相册的回调
     */
    private fun onSaveToDicmResult(enterFrom: String, result: ViewModelResult<Pair<Boolean, String>>) {
        // Any error maps to false; otherwise the Boolean in the pair is the result.
        if (result.error != null) {
            saveResult.value = false
            Logger.error(result.error)
            return
        }
        saveResult.value = result.data.first
        // Only a successful save entered from "enter_from_popular" counts as a download.
        if (result.data.first && "enter_from_popular" == enterFrom) {
            recordDownload()
            Logger.info("Copy VideoFile Success! ${result.data}")
        }
    }

    /**
     * 下载单个文件回调
     */
    private fun onFileDownloadUpdate(result: ViewModelResult<FileInfo>?) {
        val error = result?.error
        // A null result or any error becomes an error state carrying the localized retry message.
        if (error != null || result == null) {
            val tips = application.getString(R.string.str_video_download_fail_please_retry)
            downloadStatus.postValue(LoadState.error(Exception(tips, result?.error)))
            Logger.tag("VideoShareBottomViewModel").error(error, "downloadFile $tips")
            return
        }
        // Relies on a result without error always carrying data.
        val fileInfo = result.data!!
        // Done is checked before progress, so a finished file never emits START. Example:
        // mProgress 45 on an unfinished file posts progress 0.45.
        if (fileInfo.mIsDone) {
            downloadStatus.postValue(LoadState.done(fileInfo.mFile.absolutePath))
        } else if (fileInfo.mProgress == 0) {
            downloadStatus.postValue(LoadState.START)
        } else {
            downloadStatus.postValue(LoadState.progress(fileInfo.mProgress.toFloat() * 1f / 100))
        }
    }

    /**
     * Delivered on the main thread, so the update methods may set .value directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MomentDownloadEvent) {
        updateDownloadCount(event.moment)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MomentCommentEvent) {
        updateCommentCount(event.moment)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MomentShareEvent) {
        updateShareCount(event.moment)
    }

    fun updateShareCount(values: MomentWrap?) {
        // Shared by all three counters: ignore null input, negative iType, or a different moment.
        // With no moment set, moment?.lMomId is null and never equals the event's id, so every
        // update is dropped.
        if (values == null) {
            return
        }
        if (values.iType < 0) {
            return
        }

        if (moment?.lMomId != values.lMomId) {
            return
        }
        shareCount.value = values.iShareNum
    }

    fun updateDownloadCount(values: MomentWrap?) {
        if (values == null) {
            return
        }
        if (values.iType < 0) {
            return
        }

        if (moment?.lMomId != values.lMomId) {
            return
        }
        downloadCount.value = values.iDownloadNum
    }

    fun updateCommentCount(values: MomentWrap?) {
        if (values == null) {
            return
        }
        if (values.iType < 0) {
            return
        }

        if (moment?.lMomId != values.lMomId) {
            return
        }
        commentCount.value = values.iCommentNum
    }

    fun saveToDicm(filePath: String, enterFrom: String) {
        // After one successful save, later calls re-emit true without saving the file again.
        if (saveResult.value == true) {
            saveResult.value = true
            return
        }

        newCall(Axis.getService(VideoShareService::class.java)?.saveToDICM(filePath)) {
            onSaveToDicmResult(enterFrom, it)
        }
    }

    /**
     * 开始下载视频
     */
    fun startVideoDownload() {
        val videoUrl = getVideoUrl(moment)

        // Cancelling first ensures only the newest download reports into downloadStatus.
        cancelDownloadCall()
        this.downloadCall = newCall(Axis.getService(VideoShareService::class.java)?.downloadVideo(videoUrl)) {
            onFileDownloadUpdate(it)
        }
    }

    fun cancelDownloadCall() {
        downloadCall?.apply {
            if (!isCanceled) {
                cancel()
            }
        }
    }

    fun cancelTemplateTask() {
        // The component task is cancelled whenever one was started, but a cancel status is
        // published only while loading, keeping the last configuration/task pair.
        templateCall?.cancel()
        taskId?.let {
            val manager = Axis.getService(ComponentDownloadService::class.java)
            manager?.cancel(it)
            if (isComponentLoading()) {
                val value = componentLoadStatus.value
                componentLoadStatus.value = ComponentResLoadStatus.cancel(value?.componentResBean)
            }
        }
    }

    fun isBgVideoInvalid(tmpBgVideo: TmpBgVideo?): Boolean {
        // Example: id 0 with a valid url is still invalid.
        return tmpBgVideo == null || tmpBgVideo.id == 0L || tmpBgVideo.url.isNullOrEmpty()
    }

    fun isComponentLoading(): Boolean {
        val value = componentLoadStatus.value
        // True only once a status has been published and its status field equals 1.
        return value != null && value.status == 1
    }

    interface Listener {
    }

    fun loadTemplateConf(makeSameId: String) {
        // Requests arriving during a component download or font lookup are ignored; otherwise any
        // earlier config call is cancelled so only one load is active.
        if (!isComponentLoading() && !fontLoading) {
            templateCall?.cancel()
            templateCall = newCall(templateService?.getConfByUmakeId(makeSameId)) {
                onTemplateMakerLoaded(it)
            }
        }
    }

    public override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
        val manager = Axis.getService(ComponentDownloadService::class.java)
        // Calls cancelAllTask rather than cancel(taskId), so it is not limited to this instance's
        // task.
        manager?.cancelAllTask()
    }

    fun getVideoUrl(momentData: MomentWrap?): String {
        // Prefers sWaterVideoUrl when non-empty, then sVideoUrl, then "". Example: sWaterVideoUrl
        // "" and sVideoUrl null give "".
        val url = if (!TextUtils.isEmpty(momentData?.tVideo?.sWaterVideoUrl ?: "")) {
            momentData?.tVideo?.sWaterVideoUrl
        } else {
            momentData?.tVideo?.sVideoUrl
        }
        return url ?: ""
    }

    val loadedResult: Pair<GetConfBymakeIdRsp.Data, List<ComponentTask<*>>>?
        get() {
            val value = componentLoadStatus.value
            // The cast checks only that the value is a Pair, since generic arguments are erased;
            // it returns null when no status exists or the bean is not a Pair.
            return value?.componentResBean as? Pair<GetConfBymakeIdRsp.Data, List<ComponentTask<*>>>
        }

}
