/*
 * Runs the result page's background calls: posting the edited video, reporting a share, and
 * recording the made material for a logged-in user. postVideo publishes LOADING, then progress,
 * then one SUCCESS or error state through resultEvent. That same state also stops a second post
 * from starting while one is in progress. The other calls only log their errors.
 */
package com.ai.fly.biz.material.edit

import android.app.Application
import com.ai.fly.R
import com.ai.fly.base.wup.VF.MaterRecordWrap
import com.ai.fly.base.wup.VF.PostMomentRsp
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.common.mvvm.SingleLiveEvent
import com.ai.fly.login.LoginService
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.settings.FeedbackService
import com.ai.fly.utils.VideoMediaHelper
import com.ai.fly.utils.VideoMediaInfo
import com.ai.fly.video.VideoService
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.arch.viewmodel.ApiResult
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.PendingCall
import com.dralavo.log.Logger
import com.dralavo.net.wup.converter.WupResult
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sensetime.stmobile.utils.LogUtils
import post.VideoPostParams
import tv.athena.core.axis.Axis

class MaterialEditResultViewModel(appContext: Application) : BaseAndroidViewModel(appContext) {

    companion object {

    }

    private val application = appContext

    val resultEvent = SingleLiveEvent<LoadState>()

    /**
     * This service is looked up when the view model is created, so a missing VideoService throws
     * at construction; MaterialEditService is looked up on the first read of materialEditService
     * and throws only then.
     */
    private val videoService = Axis.getService(VideoService::class.java)!!
    private val loginService = Axis.getService(LoginService::class.java)
    private val materialEditServiceLazy = lazy { Axis.getService(MaterialEditService::class.java)!! }
    val materialEditService: MaterialEditService
        get() = materialEditServiceLazy.value


    private var pendingCall: PendingCall? = null

    /**
     * True only while the last state held by resultEvent is a progress state.
     */
    private val isPosting: Boolean
        get() = resultEvent.value?.state == LoadState.STATE_PROGRESS


    fun reportShareMaterialLog(materialId: String, channel: String) {
        newCall(materialEditService.reportShareMaterialLog(materialId, channel)) {
            logCallError(it)
        }
    }

    fun saveMaterialRecord(mMaterialItem: MaterialItem) {
        if (Axis.getService(LoginService::class.java)?.isLogin() == true) {
            // Records from the image editor and all records made while logged out are skipped.
            if (mMaterialItem.biId != "image_editor_bi_id") {
                //记录用户视频产生记录
                val list: List<MaterRecordWrap> = ArrayList<MaterRecordWrap>().apply {
                    val item = MaterRecordWrap().apply {
                        sMatName = mMaterialItem.biName
                        sMatPic = mMaterialItem.biImg
                        sMatId = mMaterialItem.biId
                        // Stored in whole seconds; for example, 1,234,567 ms becomes 1,234.
                        lMakeTime = System.currentTimeMillis() / 1000
                    }
                    add(item)
                }
                val loginService = Axis.getService(LoginService::class.java)!!
                newCall(loginService.postMaterialRecord(list)) { logCallErrorDetail(it) }
            }
        }
    }

    fun postVideo(videoPostParams: VideoPostParams){
        if (!isPosting) {
            resultEvent.postValue(LoadState.LOADING)
            // Progress goes to onPostProgress and the single outcome goes to onPostMomentResult.
            pendingCall = newCall(videoService.postMoment(
                videoPostParams,
                ::onPostProgress),
                ::onPostMomentResult)
        } else {
            // While a post runs, the current state is posted again, so observers see it again and
            // no second upload starts.
            resultEvent.postValue(resultEvent.value)
        }
    }

    private fun onPostProgress(progress: Float?) {
        // A null progress is dropped, which leaves the previous state in place.
        progress?.run {
            resultEvent.postValue(LoadState.progress(progress))
        }
    }

    /**
     * Checks, in order, for a call error, a missing response and a negative server code; each of
     * these posts one error state and returns, and only a response that passes all three posts
     * SUCCESS.
     */
    private fun onPostMomentResult(result: ApiResult<WupResult<PostMomentRsp>>) {
        val defaultErrorMsg = application.getString(R.string.post_video_failed)

        if (result.error != null) {
            resultEvent.postValue(LoadState.error(Exception(defaultErrorMsg, result.error)))
            Logger.get("MaterialEditResultViewModel")
                .error(result.error, "postMoment")
            return
        }

        val wupResult = result.data
        if (wupResult == null) {
            val e = Exception("PostMomentRsp is null")
            Logger.get("MaterialEditResultViewModel")
                .error(e, "postMoment")
            resultEvent.postValue(LoadState.error(e))
            return
        }

        if (wupResult.code < 0) {
            val postMomentRsp: PostMomentRsp? = wupResult.data
            // The server's message is used when present; with no response body, the not-logged-in
            // text is used.
            val errorMsg = postMomentRsp?.sMsg ?: application.getString(R.string.post_video_failed_no_login)
            resultEvent.postValue(LoadState.error(Exception(errorMsg)))
            return
        }
        val postMomentRsp: PostMomentRsp = wupResult.data

        Logger.get("MaterialEditResultViewModel")
            .info("$postMomentRsp")
        resultEvent.postValue(LoadState.SUCCESS)
    }

    /**
     * Prints only when both the result and its error are non-null.
     */
    private fun logCallError(result: ApiResult<*>?) {
        result?.error?.printStackTrace()
    }

    fun logCallErrorDetail(result: ApiResult<*>) {
        LogUtils.e("TAG", result.toString())
    }

    /** The pieces of a post-error report: the video's media info, the feedback sent with it, and the dropped error. */
    internal class ExtractVideoInfo constructor(private val videoPath: String) : Function1<String, VideoMediaInfo> {
        /**
         * The string argument is ignored; the path comes from the constructor, and a null media
         * info becomes an exception.
         */
        override fun invoke(it: String): VideoMediaInfo {
            return VideoMediaHelper.extractLocalVideoInfo(videoPath) ?: throw Exception("videoMediaInfo is null")
        }
    }

    internal class SendPostErrorFeedback constructor(private val exportStartTimeMs: Long, private val biId: String, private val exception: Throwable?) : Function1<VideoMediaInfo, Unit> {
        override fun invoke(videoMediaInfo: VideoMediaInfo) {
            val extraMap: MutableMap<String, String> = HashMap()
            // Both values are integer divisions: 5,432 gives "5", and a size of 2,048,000 gives
            // "2000".
            extraMap["spend_time"] = (exportStartTimeMs / 1000).toString() + ""
            extraMap["video_size"] = (videoMediaInfo.size / 1024).toString() + ""
            val feedbackService = Axis.getService(FeedbackService::class.java)
            feedbackService?.feedbackAppError(extraMap, 1, biId)
            // Feedback is sent either way; Crashlytics gets a record only when an exception was
            // passed in.
            if (exception != null) {
                FirebaseCrashlytics.getInstance().recordException(exception)
            }
        }
    }

    /**
     * Accepts any Throwable and does nothing with it.
     */
    internal object IgnoreError : Function1<Throwable, Unit> {
        override fun invoke(it: Throwable) {
        }
    }
}
