/*
 * Drives one item of the video look screen. It posts a video with progress, downloads a moment,
 * clears the moment's new flag, and sends post error and status reports. Requests go through
 * newCall on services looked up from Axis. Their callbacks write into the postState and
 * downloadResult single live events that the UI observes. postState also gates postVideo, and
 * postCall keeps the running post request so cancelPost can stop it.
 */
package com.ai.fly.video.look

import android.annotation.SuppressLint
import android.app.Application
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.base.wup.VF.PostMomentRsp
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.common.mvvm.SingleLiveEvent
import com.ai.fly.login.LoginService
import com.ai.fly.utils.VideoMediaHelper
import com.ai.fly.video.R
import com.ai.fly.video.StatusVideoService
import com.ai.fly.video.VideoService
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CallResult
import com.dralavo.arch.viewmodel.PostCall
import com.dralavo.arch.viewmodel.ResultCallback
import com.dralavo.log.Logger
import com.dralavo.net.wup.converter.WupResult
import post.AlertDialogHelper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import analytics.Analytics
import com.ai.fly.settings.FeedbackService
import com.bi.utils.DeviceUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import tv.athena.core.axis.Axis

class VideoLookItemViewModel(context: Application) : BaseAndroidViewModel(context) {
    private val application: Application = context

    /**
     * Set by postVideo to the call returned from newCall; stays null until the first post is
     * started.
     */
    var postCall: PostCall? = null
    val downloadResult = SingleLiveEvent<Pair<Boolean, String>>()

    private val videoService = Axis.getService(VideoService::class.java)
    private val loginService = Axis.getService(LoginService::class.java)
    private val statusVideoService = Axis.getService(StatusVideoService::class.java)

    val postState = SingleLiveEvent<LoadState>()

    /**
     * True only while the latest value has the progress state, which onPostProgress sets; the
     * loading state set at the start of a post does not count here.
     */
    val isPostPending get() = postState.value?.state == LoadState.STATE_PROGRESS

    val isPostSuccess get() = postState.value?.state == LoadState.STATE_SUCCESS

    val isLoggedIn get() = loginService?.isLogin() ?: false

    /**
     * Does nothing when no post was started or the call is already canceled; postState is not
     * changed here.
     */
    fun cancelPost() {
        postCall?.let {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
    }

    /**
     * Fire-and-forget: the result goes to ignoreResult, which discards it, so failures are not
     * reported.
     */
    fun clearNewFlag(momentId: Long) {
        val call = Axis.getService(StatusVideoService::class.java)?.clearNewFlag(momentId)
        newCall(call) { ignoreResult(it) }
    }

    private fun ignoreResult(result: CallResult<*>) {
    }

    /**
     * Once a download has succeeded (first == true), the stored pair is set again instead of
     * downloading again, so observers get the event once more. A null wrap does nothing.
     */
    fun downloadMoment(wrap: MomentWrap?) {
        if (downloadResult.value?.first == true) {
            downloadResult.value = downloadResult.value
            return
        }
        wrap?.let {
            val call = statusVideoService?.download(wrap.lMomId)
            newCall(call, object : ResultCallback<Pair<Boolean, String>> {
                override fun onResult(result: CallResult<Pair<Boolean, String>>) {
                    // On failure observers get Pair(false, "") and the error is logged; on success
                    // the service's pair is passed on unchanged.
                    if (result.error != null) {
                        downloadResult.value = Pair(false, "")
                        Logger.logThrowable(result.error)
                        return
                    }
                    downloadResult.value = result.data
                }
            })
        }
    }

    /**
     * The progress callback feeds onPostProgress and the final result goes to onPostResult; the
     * call is kept in postCall for cancelPost.
     */
    fun postVideo(videoPostParams: AlertDialogHelper) {
        if (!isPostPending) {
            postState.postValue(LoadState.loading)
            val call =
                videoService?.postMoment(videoPostParams) { onPostProgress(it) }
            postCall = newCall(call) { e -> onPostResult(e) }
        } else {
            // While a post is in progress, the current state is re-posted so a caller still gets
            // an event instead of starting a second upload.
            postState.postValue(postState.value)
        }
    }

    private fun onPostProgress(progress: Float?) {
        progress?.let { postState.postValue(LoadState.progress(it)) }
    }

    /**
     * Checks in order: call error, then missing data, then a negative WupResult code, and only
     * then success. For example, code -1 with sMsg null ends as an error carrying the
     * post_video_failed text.
     */
    private fun onPostResult(result: CallResult<*>) {
        val defMsg = application.getString(R.string.post_video_failed)
        if (result.error != null) {
            // The user-facing default text is the message, with the original error kept as the
            // cause.
            postState.postValue(LoadState.error(Exception(defMsg, result.error)))
            Logger.tag(TAG).error(result.error, "postMoment")
            return
        }

        val wupResult = result.data
        if (wupResult == null) {
            val e = Exception("PostMomentRsp is null")
            Logger.tag(TAG).error(e, "postMoment")
            postState.postValue(LoadState.error(e))
            return
        }
        // A negative code means the server rejected the post; its sMsg is preferred over the
        // default text.
        if ((wupResult as WupResult<*>).code < 0) {
            val postError = (wupResult.data as PostMomentRsp?)?.sMsg
                ?: defMsg
            postState.postValue(LoadState.error(Exception(postError)))
            return
        }
        Logger.tag(TAG).info(((result.data as WupResult<*>).data as PostMomentRsp).toString())
        postState.postValue(LoadState.success)
    }

    /**
     * Reads local video info on an IO thread. If it is null, map throws and the empty error
     * handler drops the report silently.
     */
    @SuppressLint("CheckResult")
    fun reportPostError(videoPath: String, biId: String?, exportStartTimeMs: Long, exception: Throwable?) {
        Observable.just(videoPath)
            .subscribeOn(Schedulers.io())
            .map {
                val mediaInfo = VideoMediaHelper.extractLocalVideoInfo(videoPath)
                mediaInfo
                    ?: throw Exception("videoMediaInfo is null")
            }
            .subscribe({ videoMediaInfo ->
                val extParams = HashMap<String, String>()
                // Sent in whole seconds: 12500 becomes "12".
                extParams["spend_time"] = "${exportStartTimeMs / 1000}"
                // Sent in whole kilobytes: 2,097,152 becomes "2048".
                extParams["video_size"] = "${videoMediaInfo.size / 1024}"
                Axis.getService(FeedbackService::class.java)?.feedbackAppError(extParams, 1, biId)
                // Crashlytics gets a record only when an exception was passed in.
                exception?.let { FirebaseCrashlytics.getInstance().recordException(exception) }
            }, {})
    }

    /**
     * Nothing is reported without a material id. Elapsed time is truncated to seconds, so 59999 ms
     * is sent as "59".
     */
    fun reportPostStatus(postKey: String, materialId: String?, elapsedMs: Long) {
        if (materialId == null) {
            return
        }
        val data = HashMap<String, String>()
        data["material_id"] = materialId
        data["device_model"] = DeviceUtils.getPhoneModel()
        data["spend_time"] = "${elapsedMs / 1000}"
        Analytics.getInstance().reportEvent(postKey, "postStatus", data)
    }

    companion object {
        private const val TAG = "VideoLookItemViewModel"
    }
}
