/*
 * Backs a video share sheet: it gets or locates the current moment's video file, saves it to the
 * gallery, passes files to share helpers, and reports downloads and shares. Callers set moment
 * first, because selectShareType, startDownload, copyVideoUrl and the two status checks all read
 * it. Results reach the UI through SingleLiveEvent fields: downloadStatus for fetching, saveResult
 * for gallery saves, shareInsStatus for the watermarked export, and copySuccess for clipboard
 * copies. onCleared cancels the running download and export and detaches the watermark listener.
 */
package com.ai.fly.video.share

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.ai.fly.base.bean.ABTestData
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.ReportService
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.common.mvvm.SingleLiveEvent
import com.ai.fly.login.LoginService
import com.ai.fly.share.FacebookShare
import com.ai.fly.share.ShareAppChecker
import com.ai.fly.share.ShareHelper
import com.ai.fly.share.ShareOtherApps
import com.ai.fly.utils.CommonUtils2
import com.ai.fly.video.R
import com.ai.fly.video.StatusVideoService
import com.ai.fly.video.VideoShareService
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CallResult
import com.dralavo.arch.viewmodel.Cancelable
import com.dralavo.arch.viewmodel.ResultCallback
import com.dralavo.log.Logger
import com.yy.mobile.http.download.FileInfo
import config.VideoShareConfig
import events.MomentDownloadEvent
import events.MomentShareEvent
import org.greenrobot.eventbus.EventBus
import sharelink.ShareLinkResponse
import tv.athena.core.axis.Axis
import java.io.File

class VideoShareBottomViewModel(val mApplication: Application) : BaseAndroidViewModel(mApplication) {

    /**
     * The moment being shared. While it is null, selectShareType does nothing and copyVideoUrl
     * copies an empty string.
     */
    var moment: MomentWrap? = null
    /**
     * Holds the last type passed to selectShareType, including types that start no download. It is
     * set only when moment is non-null.
     */
    var shareType: Int = 0
    /**
     * Handle of the latest download. startDownload cancels the previous handle before storing the
     * new one.
     */
    private var downloadTask: Cancelable? = null
    val downloadStatus = SingleLiveEvent<LoadState>()
    /**
     * first is the success flag and second the saved path, which is empty on error. Once first is
     * true, later save requests re-emit this value instead of saving again.
     */
    val saveResult = SingleLiveEvent<Pair<Boolean, String>>()
    val copySuccess = SingleLiveEvent<Boolean>()

    private var facebookShare: FacebookShare? = null

    fun saveVideoToDcim(filePath: String, enterFrom: String) {
        // A save that already succeeded is re-emitted, so observers receive the event again and no
        // second copy is made.
        if (saveResult.value?.first == true) {
            saveResult.value = saveResult.value
            return
        }
        val service = Axis.getService(VideoShareService::class.java)
        val call = service?.saveToDICM(filePath)
        newCall(call) {
            if (it.error != null) {
                saveResult.value = Pair(false, "")
                Logger.warn(it.error)
            } else {
                // In the new save flow the service's pair is used unchanged. Otherwise the
                // reported path is the filePath that was passed in.
                if (VideoShareConfig.isNewSaveFlow()) {
                    saveResult.value = it.data
                } else {
                    saveResult.value = Pair(it.data.first, filePath)
                }
                if (it.data.first) {
                    // A download is reported only for a successful save whose enterFrom is
                    // "enter_from_popular".
                    if (enterFrom == "enter_from_popular") {
                        reportDownload(moment)
                        Logger.info("Copy VideoFile Success! ${it.data}")
                    }
                }
            }
        }
    }

    fun shareToFacebook(activity: Activity?, filePath: String, shareText: String?) {
        if (activity == null) {
            Logger.tag("VideoShareBottomViewModel").warn("shareFaceBook() Host Activity is null")
            return
        }
        // Created once, from the first non-null activity, and reused by later calls even if they
        // pass another activity. It is released in onCleared.
        if (facebookShare == null) {
            facebookShare = FacebookShare(activity)
        }
        facebookShare?.share(filePath, shareText, null)
    }

    fun selectShareType(type: Int) {
        if (moment == null) {
            return
        }
        shareType = type
        // Only the listed type values start a download. Any other value just records shareType.
        when (type) {
            11,
            12,
            17,
            5,
            6,
            7,
            8,
            9 -> {
                startDownload()
            }
            else -> {
                // nothing
            }
        }
    }

    fun shareToInstagram(activity: Activity?, filePath: String) {
        if (activity == null) {
            Logger.tag("VideoShareBottomViewModel").warn("shareToInstagram() Host Activity is null")
            return
        }
        ShareHelper.shareToInstagram(activity, filePath)
    }

    fun shareToMessenger(activity: Activity?, filePath: String) {
        if (activity == null) {
            Logger.tag("VideoShareBottomViewModel").warn("shareToMessenger() Host Activity is null")
            return
        }
        ShareHelper.shareToMessenger(activity, filePath)
    }

    fun shareToOtherApp(activity: Activity?, filePath: String) {
        if (activity == null) {
            Logger.tag("VideoShareBottomViewModel").warn("shareToOtherApp() Host Activity is null")
            return
        }
        val pkgNames = arrayListOf<String>(
            "com.facebook.katana",
            "com.whatsapp",
            "com.facebook.orca",
            "com.ss.android.ugc.trill",
            "com.zhiliaoapp.musically",
            "com.instagram.android"
        )
        ShareOtherApps.share(activity, filePath, pkgNames)
    }

    fun shareToTikTok(activity: Activity?, filePath: String) {
        if (activity == null) {
            Logger.tag("VideoShareBottomViewModel").warn("shareToTikTok() Host Activity is null")
            return
        }
        ShareAppChecker.shareToTikTok(activity, filePath)
    }

    fun shareToWhatsapp(activity: Activity?, filePath: String, shareText: String?) {
        if (activity == null) {
            Logger.tag("VideoShareBottomViewModel").warn("shareToWhatsapp() Host Activity is null")
            return
        }
        ShareHelper.shareToWhatsapp(activity, filePath, shareText)
    }

    /**
     * Does nothing when no download was started or when it was already cancelled.
     */
    fun cancelDownload() {
        downloadTask?.let {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
    }

    /**
     * 复制到剪贴板
     */
    fun copyToClipboard(text: String) {
        val clipboard: ClipboardManager = mApplication.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Creates a new text clip to put on the clipboard
        val clip = ClipData.newPlainText("Label", text)
        if (clip != null) {
            clipboard.setPrimaryClip(clip)
        }
    }

    fun copyVideoUrl() {
        copyToClipboard(getVideoUrl(moment))
        // Set right after the copy. When moment is null, getVideoUrl returns "", so an empty text
        // is copied.
        copySuccess.value = true
    }

    fun startDownload() {
        // Local videos skip the network: success carries sVideoUrl as the file path.
        if (isLocalVideo()) {
            downloadStatus.postValue(LoadState.success(moment?.tVideo?.sVideoUrl))
            return
        }
        downloadStatus.postValue(LoadState.LOADING)
        val url = getVideoUrl(moment)
        // Any earlier download is cancelled before downloadTask is replaced, so the old handle is
        // not left running untracked.
        cancelDownload()
        val service = Axis.getService(VideoShareService::class.java)
        val call = service?.downloadVideo(url)
        // The callback handles both progress updates and completion, posting a success with the
        // file's absolute path once mIsDone is set.
        downloadTask = newCall(call) {
            if (it != null && it.error == null) {
                val fileInfo = it.data
                if (fileInfo.mIsDone) {
                    downloadStatus.postValue(LoadState.success(fileInfo.mFile.absolutePath))
                } else {
                    // mProgress is scaled by one hundredth, so a value of 45 is posted as 0.45f.
                    downloadStatus.postValue(LoadState.progress(fileInfo.mProgress * 1.0f / 100))
                }
            } else {
                // Failures are posted as an Exception that carries the localized retry message and
                // keeps the original error as its cause.
                val errorTip = mApplication.getString(R.string.str_video_download_fail_please_retry)
                downloadStatus.postValue(LoadState.error(Exception(errorTip, it.error)))
                Logger.tag("VideoShareBottomViewModel").error(it.error, "downloadFile $errorTip")
            }
        }
    }

    /**
     * Applies only to local videos. It fetches the file by lMomId through statusVideoService and
     * writes a result into saveResult with the same shape as saveVideoToDcim.
     */
    fun downloadStatusVideo() {
        if (!isLocalVideo()) return
        if (saveResult.value?.first == true) {
            saveResult.value = saveResult.value
            return
        }
        moment?.also {
            newCall(
                statusVideoService?.download(it.lMomId),
                object : ResultCallback<Pair<Boolean, String>> {
                    override fun onResult(it: CallResult<Pair<Boolean, String>>) {
                        if (it.error != null) {
                            saveResult.value = Pair(false, "")
                            Logger.error(it.error)
                        } else {
                            saveResult.value = it.data
                        }
                    }
                })
        }
    }

    fun isLocalVideo(): Boolean {
        // A moment is local when its iType is -1. A null moment gives false.
        return moment?.iType == -1
    }

    private fun canPostAsGuest(): Boolean {
        val abTestService = Axis.getService(ABTestService::class.java)
        val info = abTestService?.getCurAbInfo()
        // Guest posting needs postMoment equal to 1 in the AB info and no login, where a missing
        // LoginService counts as not logged in.
        return info != null && info.postMoment == 1 && ((Axis.getService(LoginService::class.java)?.isLogin != true))
    }

    /**
     * A logged-in user owns the moment when lUid equals their uid. A guest owns it when sGuid is
     * non-empty and equals the CommonService guid, or the device id if no guid is available. In
     * every other case the result is false.
     */
    fun isMomentOwnedByUser(): Boolean {
        var isUserMoment = false
        if (Axis.getService(LoginService::class.java)?.isLogin == true) {
            isUserMoment = moment?.lUid == Axis.getService(LoginService::class.java)?.getUid()
        } else {
            if (canPostAsGuest() && !TextUtils.isEmpty(moment?.sGuid)) {
                val commonService = Axis.getService(CommonService::class.java)
                val uuid = commonService?.guid ?: CommonUtils2.getDeviceId()
                val guid = moment?.sGuid
                isUserMoment = guid.equals(uuid)
            }
        }
        return isUserMoment
    }

    /**
     * Gives false when the AB service or its data is missing, or when videoWallpaper is not 1.
     */
    fun isVideoWallpaperEnabled(): Boolean {
        val abTestService = Axis.getService(ABTestService::class.java)
        abTestService?.also {
            val data: ABTestData? = abTestService.getCurAbInfo()
            return data?.videoWallpaper == 1
        }
        return false
    }

    fun getVideoUrl(wrapper: MomentWrap?): String {
        // The watermarked URL is preferred. If it is empty or null, sVideoUrl is used, then "".
        // For example, sWaterVideoUrl "" and sVideoUrl "a.mp4" give "a.mp4".
        return if (TextUtils.isEmpty(wrapper?.tVideo?.sWaterVideoUrl ?: "")) wrapper?.tVideo?.sVideoUrl
            ?: "" else wrapper?.tVideo?.sWaterVideoUrl.toString()
    }

    private var watermarkService: IVideoWatermarkService? = null

    fun shareToInstagram(filePath: String) {
        // The watermark service is set up once; each call gives it the file to export.
        if (watermarkService == null) {
            watermarkService = Axis.getService(IVideoWatermarkService::class.java)
            watermarkService?.addListener(watermarkCallback)
        }
        // Without a watermark service, an error is posted to shareInsStatus and no export starts.
        val service = watermarkService ?: return shareInsStatus.postValue(LoadState.error(mApplication.getString(R.string.share_error)))
        service.init(null, File(filePath), 0)
        // The uid is passed as text only when it is above zero, so a missing or zero uid gives "".
        service.exportInsMarkedVideo(if ((Axis.getService(LoginService::class.java)?.getUid() ?: 0L) > 0L) Axis.getService(LoginService::class.java)?.getUid().toString() else "")
    }

    val shareInsStatus = SingleLiveEvent<LoadState>()

    /**
     * onSuccess posts only when the file is the same object as getInsMarkedVideoFile, so other
     * exports' results are ignored. onProgress always posts state 1 with the loading text and does
     * not pass the numeric progress on.
     */
    private val watermarkCallback = object : IVideoWatermarkService.Listener {
        override fun onSuccess(file: File) {
            if (watermarkService?.getInsMarkedVideoFile() === file) {
                shareInsStatus.postValue(LoadState.success(file.absolutePath))
            }
        }

        override fun onError(tr: Throwable) {
            shareInsStatus.postValue(LoadState.error(mApplication.getString(R.string.share_error)))
        }

        override fun onProgress(progress: Int) {
            shareInsStatus.postValue(LoadState(1, mApplication.getString(R.string.str_loading)))
        }
    }

    fun cancelWatermarkService() {
        watermarkService?.cancel()
    }

    val shareLinkData = SingleLiveEvent<ShareLinkResponse.ShortLinkData>()

    /**
     * Both services are resolved once, when the view model is built.
     */
    private val reportService: ReportService? = Axis.getService(ReportService::class.java)
    private val statusVideoService: StatusVideoService? = Axis.getService(StatusVideoService::class.java)

    /**
     * Raises the wrapper's iDownloadNum and posts MomentDownloadEvent before sending the report. A
     * null wrapper is reported with id 0 and empty material fields.
     */
    fun reportDownload(wrapper: MomentWrap?) {
        if (wrapper != null) {
            wrapper.iDownloadNum++
            EventBus.getDefault().post(MomentDownloadEvent(wrapper))
        }
        val momId = wrapper?.lMomId ?: 0L
        val materialId = wrapper?.sMaterialId ?: ""
        val materialType = wrapper?.sMaterialType ?: ""
        val call = reportService?.reportVideoDownload(
            momId,
            materialId,
            materialType
        )
        newCall(call) {
            Log.d("VIDEO", "report result=" + it?.data)
        }
    }

    /**
     * Works like reportDownload but raises iShareNum, posts MomentShareEvent and sends the channel
     * with the report.
     */
    fun reportShare(wrapper: MomentWrap?, channel: String) {
        if (wrapper != null) {
            wrapper.iShareNum++
            EventBus.getDefault().post(MomentShareEvent(wrapper))
        }
        val momId = wrapper?.lMomId ?: 0L
        val materialId = wrapper?.sMaterialId ?: ""
        val materialType = wrapper?.sMaterialType ?: ""
        val call = reportService?.reportVideoShare(
            momId,
            materialId,
            materialType,
            channel
        )
        newCall(call) {
            Log.d("VIDEO", "report result=" + it?.data)
        }
    }


    /**
     * The share helper is released and both pending operations are cancelled before the watermark
     * listener is removed.
     */
    override fun onCleared() {
        super.onCleared()
        facebookShare?.release()
        cancelDownload()
        cancelWatermarkService()
        watermarkService?.removeListener(watermarkCallback)
    }

    companion object
}
