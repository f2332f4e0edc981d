/*
 * Backs the pro video editing screen. init reads the material's uiinfo.conf, timeline0.sky and
 * skyinput0.conf and borrows a shared TimelineController from TimelineCache. openEditSession then
 * obtains a ProEditSession by numeric id, and most later calls (add, update, remove, restore,
 * save, zip, export) are forwarded to that session. These calls do nothing or return null until a
 * session exists. Results reach the UI through LiveData, Rx subscriptions are collected for
 * disposal in onCleared, and getExportEncodingParams fills the encoder settings from the output
 * config with fallbacks.
 */
package com.ai.material.pro.ui

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import analytics.Analytics
import com.ai.material.proeditor.R
import com.ai.material.pro.ProVideoOptions
import com.ai.material.pro.bean.EffectConfig
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.post.bean.ProEditExportParam
import com.ai.material.pro.bean.ProSessionConfig
import com.ai.material.pro.session.ProEditSession
import com.ai.material.pro.session.ProEditSessionManager
import com.ai.material.videoeditor3.timeline.TimelineCache
import com.ai.material.videoeditor3.timeline.TimelineController
import com.dralavo.commonutil.util.ToastUtil
import com.yy.bi.videoeditor.pojo.timeline.SkyInputConfig
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.skymedia.SkyAudioParams
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyVideoParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logger.Logger
import java.io.File
import java.security.InvalidParameterException

/**
 * @ Description ：pro 视频编辑 viewModel
 **/
class ProVideoEditViewModel(appContext: Application) : AndroidViewModel(appContext) {

    companion object {
        private const val TAG = "ProVideoEditViewModel"
    }

    private var isExportingVideo = false
    /**
     * Guards exportSaveConfAndZip against overlapping runs; it is set before the background work
     * starts and cleared when the result is delivered or by cancelExportSaveConfAndZip.
     */
    private var isExportingConf = false
    /**
     * Holds the id returned by ProEditSessionManager.openSession; it stays 0 until a session
     * opens, and closeEditSession passes it regardless.
     */
    private var proSessionId = 0

    /**
     * Only assigned by openEditSession after a positive session id, so it is null before that and
     * also when the manager has no session for the id.
     */
    var editSession: ProEditSession? = null
        private set

    var skyTimelineJSON: SkyTimelineJSON? = null
        private set//proZip工程中的timeline0.sky文件
    private var skyInputConfig: SkyInputConfig? = null
    /**
     * May stay null because parse errors for uiinfo.conf are logged and swallowed; getUiInfoMap
     * still places the null value in its map.
     */
    private var uiInfoConf: UIInfoConf? = null

    /**
     * Any method reading this before init, including getInputResourcePath, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var proVideoOptions: ProVideoOptions
    /**
     * Borrowed from TimelineCache under the input resource path in init; popTimelineUse returns it
     * under the same key.
     */
    var timelineController: TimelineController? = null
        private set//时间轴管理
    var timelineConfig: TimelineConfig? = null
        private set


    var userInputData: Bundle? = null

    val addEffectResult = MutableLiveData<EffectContext>()//添加动效结果
    val effectItemClickResult = MutableLiveData<EffectItem>()//效果item点击
    val removeEffectsResult = MutableLiveData<List<EffectWrapper>?>()//删除效果
    val editEffectSelectResult = MutableLiveData<EffectItem>()//编辑效果
    val exportSaveConfZipResult = MutableLiveData<ProEditExportParam>()
    /**
     * Set to true before a slow addEffect; within this class only the addEffect error path sets it
     * back to false.
     */
    val showAddEffectLoading = MutableLiveData<Boolean>()//添加动效视频生成中

    private val disposableList = ArrayList<Disposable>()

    /**
     * Holds ExportStatus values; isExportingVideo derives its answer from this field alone.
     */
    var exportVideoStatus = ExportStatus.EXPORT_NONE

    /**
     * Registers the subscription so onCleared disposes it with the rest.
     */
    private fun Disposable.autoClear() {
        disposableList.add(this)
    }

    //获取背景视频宽(调用sky底层接口)
    private fun getBgVideoWidth4Sky(): Int {
        // Returns 0 without a controller; getExportEncodingParams treats 0 as unknown and falls
        // back to a fixed width.
        return timelineController?.getVideoWidth() ?: 0
    }

    //获取背景视频高(调用sky底层接口)
    private fun getBgVideoHeight4Sky(): Int {
        return timelineController?.getVideoHeight() ?: 0
    }

    //获取视频帧率
    private fun getVideoFPS(): Double? {
        // Falls back to 30.0 when the controller, timeline or video params are missing, so the
        // result is never null.
        return timelineController?.getTimeline()?.getVideoParams()?.frameRate ?: 30.0
    }

    //取背景视频音频参数
    private fun getSkyAudioParams(): SkyAudioParams? {
        // Returns null without a controller or timeline; getExportEncodingParams then builds
        // default audio params.
        return timelineController?.getTimeline()?.getAudioParams()
    }

    //init
    fun init(option: ProVideoOptions) {
        // Must be assigned first, because getInputResourcePath on the next line reads it.
        this.proVideoOptions = option
        timelineController = TimelineCache.acquire(getInputResourcePath())
        //解析uiinfo.conf
        uiInfoConf = try {
            // A null resolved path makes the non-null assertion throw, which the catch turns into
            // a null config.
            val uiInfoConfFile = File(option.getResAbsolutePath("uiinfo.conf")!!)
            uiInfoConfFile.let { UIInfoConf.fromFile(it) }
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "parse uiInfoConf failed.", e)
            null
        }

        //timeline0.sky（当前支持单个timeline）
        skyTimelineJSON = try {
            // Any parse failure is rethrown as InvalidParameterException, so skyinput0.conf is
            // never read when this file fails.
            SkyTimelineJSON.fromFilePath(option.getResAbsolutePath("timeline0.sky")!!)
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "parse skyTimelineJson failed.", e)
            throw InvalidParameterException("timeline0.sky does not exist.")
        }

        //skyinput0.conf
        skyInputConfig = try {
            val skyInputConfFile = File(getResAbsolutePath("skyinput0.conf")!!)
            SkyInputConfig.fromFile(skyInputConfFile)
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "parse skyInputConfig failed.", e)
            throw InvalidParameterException("skyinput0.conf does not exist.")
        }
    }

    fun getInputResourcePath(): String {
        return proVideoOptions.inputResourcePath
    }

    /**
     * Returns the first input whose name, resolved to an absolute path, equals srcPath; an empty
     * srcPath or no match gives null.
     */
    fun getResBean(srcPath: String): SkyInputConfig.ResBean? {
        if (srcPath.isEmpty()) {
            return null
        }
        return skyInputConfig?.skyInputs?.firstOrNull { getResAbsolutePath((it as SkyInputConfig.ResBean).name) == srcPath }
    }

    /**
     * Builds a one-entry map keyed by the absolute effect file path; the assertion throws if that
     * path resolves to null.
     */
    fun getUiInfoMap(): MutableMap<String, UIInfoConf?> {
        val map: MutableMap<String, UIInfoConf?> = HashMap()
        map[getOfEffectFilepath()!!] = uiInfoConf
        return map
    }

    fun getResAbsolutePath(path: String?): String? {
        return proVideoOptions.getResAbsolutePath(path)
    }

    fun getOfEffectFilepath(): String? {
        return getResAbsolutePath(proVideoOptions.videoInputBean.videoEffect)
    }

    fun isExportingConf(): Boolean? {
        return isExportingConf
    }

    /**
     * Recomputed on every call: true only for EXPORT_PRE (1) or EXPORT_PROGRESS (2). For example,
     * EXPORT_SUCCESS (3) gives false.
     */
    fun isExportingVideo(): Boolean? {
        isExportingVideo = false
        if (exportVideoStatus == ExportStatus.EXPORT_PRE || exportVideoStatus == ExportStatus.EXPORT_PROGRESS) {
            isExportingVideo = true
        }
        return isExportingVideo
    }

    fun getAllEffectContext(): List<EffectContext>? {
        return editSession?.getAllEffects()
    }

    fun getEffectContext(effectWrapper: EffectWrapper?): EffectContext? {
        // A null wrapper passes a null track id to the session.
        return editSession?.getEffectContext(effectWrapper?.getSkyEffectTrackId())
    }

    fun moveProTrackIndex(timeline: TimelineController, index: String?): Boolean? {
        return editSession?.moveProTrack(timeline, index)
    }

    /**
     * Only disposes the collected Rx subscriptions; closing the session and releasing the cached
     * timeline need their own calls.
     */
    public override fun onCleared() {
        super.onCleared()
        disposableList.forEach { it.dispose() }
    }

    fun zipProMaterialPkg(): String? {
        return editSession?.zipProMaterialPkg()
    }

    fun zipProMaterialPkg(effectWrapper: EffectWrapper?): String? {
        return editSession?.zipProMaterialPkg()
    }

    /**
     * Does nothing unless both a timeline and a session are present.
     */
    fun restoreCustomEffect() {
        val timeline = timelineController?.getTimeline()
        timeline?.let {
            editSession?.restoreCustomEffect(it)
        }
    }

    /**
     * False when there is no timeline, no session, or the session's save returns false.
     */
    fun saveCustomEffect(): Boolean {
        if (timelineController?.getTimeline() != null) {
            return editSession?.saveCustomEffect() ?: false
        }
        return false
    }

    fun reportMakeSuccess() {
        val antiMap: MutableMap<String, String> = HashMap()
        antiMap["material_id"] = proVideoOptions.materialId
        antiMap["material_name"] = proVideoOptions.materialName
        antiMap["sdkEngine"] = "1"
        antiMap["from"] = "pro_edit"

        Analytics.getInstance().onEvent("MaterialLocalVideoEditResultSuccess", "", antiMap)
    }

    /**
     * Counts the session's effects per effect type for the first event; for example, two effects
     * of type A and one of type B give {A: "2", B: "1"}.
     */
    fun reportMakeClick() {
        val antiMap: MutableMap<String, String> = HashMap()
        if (editSession != null) {
            val effects = editSession?.getAllEffects()
            if (effects != null) {
                // Drops null entries and effects without a config item, so the groupBy key below
                // can be read directly.
                val validEffects = effects.filterNotNull().filter { it.config?.item != null }
                val groupedEffects = validEffects.groupBy { it.config.item.effType }
                for ((effectType, effectGroup) in groupedEffects) {
                    antiMap[effectType] = effectGroup.size.toString()
                }
            }
        }

        Analytics.getInstance().onEvent("ProEditMakeClick", "", antiMap)

        // The second event is sent even when there is no session, with material fields only.
        val saveClickMap: MutableMap<String, String> = HashMap()
        saveClickMap["material_id"] = proVideoOptions.materialId
        saveClickMap["material_name"] = proVideoOptions.materialName
        saveClickMap["from"] = "pro_edit"
        saveClickMap["sdkEngine"] = "1"

        Analytics.getInstance().onEvent("MaterialLocalVideoSaveBtnClick", "", saveClickMap)
    }

    /**
     * Each call returns a new LiveData. The config is built on the main thread and the session is
     * opened on Dispatchers.IO.
     */
    fun openEditSession(): LiveData<Boolean> = MutableLiveData<Boolean>().also {
        viewModelScope.launch {
            val proBuilder = ProSessionConfig.Builder()
            proBuilder.materialId(proVideoOptions.materialId)
            proBuilder.patternId(proVideoOptions.patternId)
            proBuilder.inputResourcePath(proVideoOptions.inputResourcePath)

            val mEditPro = withContext(Dispatchers.IO) {
                val mEditProSession = proBuilder.build()
                ProEditSessionManager.openSession(mEditProSession)
            }
            // Positive ids mean success; 0 and negatives are failures, with -4 getting a dedicated
            // message and any other code shown in the toast text.
            if (mEditPro > 0) {
                proSessionId = mEditPro
                editSession = ProEditSessionManager.getSession(proSessionId)
                // A positive id can still yield false if the manager returns no session for it.
                it.postValue(editSession != null)
            } else {
                if (mEditPro == -4) {
                    ToastUtil.showShort(R.string.video_editor_orange_filter_effect)
                } else {
                    ToastUtil.showShortText("error template config ($mEditPro)")
                }
                it.postValue(false)
            }
        }
    }

    fun closeEditSession() {
        // GlobalScope keeps the close from being cancelled when viewModelScope is cancelled during
        // onCleared.
        GlobalScope.launch(Dispatchers.IO) {
            ProEditSessionManager.closeSession(proSessionId)
        }
    }

    fun popTimelineUse() {
        // Releases the cache entry acquired in init, keyed by the same input resource path.
        TimelineCache.release(getInputResourcePath())
    }

    /**
     * Derives the input type and cutout status from the first input's type. For example,
     * "segmentimage" gives 1 and 1, "video" gives 2 and 0, and a missing or unknown type gives 0
     * and 0. The match is case-sensitive.
     */
    fun addEffect(timeline: TimelineController, effectItem: EffectItem, data: MutableLiveData<EffectContext>?) {
        val input = effectItem.inputList?.firstOrNull()
        val effectType = when (input?.type) {
            "image", "multi_image" -> 1
            "headsegmentimage", "segmentimage", "catdogsegment" -> 1
            "video", "resource", "multi_video" -> 2
            else -> 0
        }
        val cutStatus = when (input?.type) {
            "image", "multi_image" -> 0
            "headsegmentimage", "segmentimage", "catdogsegment" -> 1
            "video", "resource", "multi_video" -> 0
            else -> 0
        }
        val builder = EffectConfig.Builder()
                .setInputPath(null)
                .setInputType(effectType)
                .setEffectItem(effectItem)
                .setCutoutStatus(cutStatus)
        val effectConf = builder.build()
        // Only segmentation inputs or inputs with extra processing fields show the loading state;
        // see isTimeConsuming2AddEffect.
        if (isTimeConsuming2AddEffect(effectConf)) {
            showAddEffectLoading.value = true
        }
        // Runs the session call on the io scheduler and delivers on the main thread. A non-null
        // result goes to the caller's data, not to addEffectResult.
        editSession?.addEffect(timeline, effectConf)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                    if (it != null) {
                        data?.value = it
                    } else {
                        Logger.errorWithThrowable(TAG, "addEffect fail", null)
                    }
                }, {
                    Logger.errorWithThrowable(TAG, "addEffect fail", it)
                    showAddEffectLoading.value = false
                })?.autoClear()
    }

    /**
     * Runs on Dispatchers.IO and reports nothing to the UI; a failed transform update is only
     * logged.
     */
    fun updateEffect(timeline: TimelineController, effectWrapper: EffectWrapper?) {
        viewModelScope.launch(Dispatchers.IO) {
            val isSuccess = editSession?.updateEffectTransform(timeline, effectWrapper)
            if (isSuccess != true) {
                Logger.debugDefault(TAG, "updateEffect() failed to updateEffectTransform.")
            }
        }
    }

    /**
     * Uses this ViewModel's own controller, unlike removeEffect. With no controller or an empty
     * list it returns without posting anything.
     */
    fun removeEffects(effectItems: List<EffectWrapper>) {
        val timeline = timelineController
        if (null == timeline || effectItems.isEmpty()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                editSession?.removeEffects(timeline, effectItems)
            } catch (e: Exception) {
                Logger.errorWithThrowable(TAG, "removeEffects() failed to remove effect.", e)
            }
            // Posted even when removal threw, so observers are notified in both cases.
            removeEffectsResult.postValue(effectItems)
        }
    }

    fun removeEffect(timeline: TimelineController, effectWrapper: EffectWrapper?, liveData: MutableLiveData<List<EffectWrapper>>) {
        // A null wrapper posts null at once without touching the session.
        if (null == effectWrapper) {
            liveData.postValue(null)
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                editSession?.removeEffect(timeline, effectWrapper)
            } catch (e: Exception) {
                Logger.errorWithThrowable(TAG, "removeEffect() failed to remove effect.", e)
            }
            // Posted after the attempt whether or not removal succeeded.
            liveData.postValue(listOf(effectWrapper))
        }
    }

    fun exportSaveConfAndZip(timeline: TimelineController, effectResultVideoPath: String, liveData: MutableLiveData<ProEditExportParam>) {
        // A second call while a run is pending is ignored with a warning, and no result is posted
        // for it.
        if (isExportingConf) {
            Logger.warn(TAG, "exportSaveConfAndZip() is running. no need to repeat.")
            return
        }
        isExportingConf = true
        viewModelScope.launch {
            // The session call runs on Dispatchers.IO; an exception or a missing session yields
            // null.
            val proEditExportParam = withContext(Dispatchers.IO) {
                try {
                    editSession?.exportSaveConfAndZip(timeline)
                } catch (ex: Exception) {
                    Logger.errorWithThrowable(TAG, "exportSaveConfAndZip() failed. ", ex)
                    null
                }
            }
            // The video path is attached only to a non-null result, and the value is set on
            // viewModelScope's main dispatcher. Failures therefore deliver null.
            proEditExportParam?.effectResultVideoPath = effectResultVideoPath
            liveData.value = proEditExportParam
            isExportingConf = false
        }
    }

    fun cancelExportSaveConfAndZip() {
        // Only clears the flag; a run already launched still sets its LiveData when it finishes.
        isExportingConf = false
    }

    //判断是否是耗时操作
    private fun isTimeConsuming2AddEffect(config: EffectConfig?): Boolean {
        // Returns true for the three segmentation types (compared case-insensitively) or when any
        // of sky, hair, clothes, comic or cartoon is non-empty. No config, item or first input
        // gives false.
        val inputBean = config?.item?.getInputList()?.getOrNull(0) ?: return false
        return "segmentimage".equals(inputBean.type, true) ||
                "headsegmentimage".equals(inputBean.type, true) ||
                "catdogsegment".equals(inputBean.type, true) ||
                !TextUtils.isEmpty(inputBean.sky) ||
                !TextUtils.isEmpty(inputBean.hair) ||
                !TextUtils.isEmpty(inputBean.clothes) ||
                !TextUtils.isEmpty(inputBean.comic) ||
                !TextUtils.isEmpty(inputBean.cartoon)
    }

    fun getExportEncodingParams(): SkyEncodingParams {
        val proVideoOutputBean = proVideoOptions.videoOutputBean
        val skyEncodingParams = SkyEncodingParams()
        val mBps = proVideoOutputBean.bps//kbit
        // The configured rate is in kbit, so 1500 becomes 1,500,000 bit/s; zero or negative falls
        // back to 2,000,000 bit/s.
        skyEncodingParams.videoBitRate = if (mBps > 0) mBps * 1000L else 2 * 1000 * 1000L//bit
        //videoParams
        val videoParams = SkyVideoParams()
        var mFps: Double = proVideoOutputBean.fps.toDouble()
        // A non-positive configured fps falls back to the timeline's frame rate, or to 30.0 if
        // that is not positive.
        if (mFps <= 0) {
            mFps = if (getVideoFPS() != null && getVideoFPS()!! > 0) {
                getVideoFPS()!!
            } else {
                30.0
            }
        }
        videoParams.frameRate = mFps
        var mScaleMode = proVideoOutputBean.scaleMode
        // A non-positive configured scale mode is replaced by 1.
        if (mScaleMode <= 0) {
            mScaleMode = 1
        }
        videoParams.scaleMode = mScaleMode
        videoParams.width = proVideoOutputBean.width
        // Width falls back from the output config to the background video and then to 544; height
        // follows the same chain with 960 below.
        if (videoParams.width <= 0) {
            videoParams.width = getBgVideoWidth4Sky()
            if (videoParams.width <= 0) {
                videoParams.width = 544
            }
        }
        videoParams.height = proVideoOutputBean.height
        if (videoParams.height <= 0) {
            videoParams.height = getBgVideoHeight4Sky()
            if (videoParams.height <= 0) {
                videoParams.height = 960
            }
        }
        // Hardware encoding is used unless the options ask for the software encoder.
        skyEncodingParams.isVideoHardencode = !proVideoOptions.isUseSoftwareEncoder
        skyEncodingParams.videoParams = videoParams

        //audioParams
        var audioParams = getSkyAudioParams()
        if (null == audioParams) {
            audioParams = SkyAudioParams()
            audioParams.channelCount = 2
            audioParams.sampleRate = 44100
            audioParams.format = 1//AV_SAMPLE_FMT_S16;
        }
        skyEncodingParams.audioParams = audioParams
        return skyEncodingParams
    }

    /**
     * Values run from -1 to 3; isExportingVideo treats only 1 and 2 as an export in progress.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ExportStatus {

        companion object {
            var EXPORT_ERR = -1 //导出失败
            var EXPORT_NONE = 0
            var EXPORT_PRE = 1
            var EXPORT_PROGRESS = 2
            var EXPORT_SUCCESS = 3//导出成功
        }
    }
}
