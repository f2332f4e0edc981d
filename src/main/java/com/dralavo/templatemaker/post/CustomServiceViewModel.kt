/*
 * Posts a custom template through CustomTmpPostService and reports progress and outcome on
 * resultLiveData. The callback's progress methods and the final Observable result all write into
 * one shared CustomTmpPostResult, so observers receive the same instance with its latest fields.
 * startPost stores the call that cancelPost later stops.
 */
package com.dralavo.templatemaker.post

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ai.fly.common.mvvm.SingleLiveEvent
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CancelableCall
import com.dralavo.templatemaker.post.bean.CustomTmpPostParam
import com.dralavo.templatemaker.post.bean.CustomTmpPostResult
import sharelink.ShareLinkResponse
import tv.athena.core.axis.Axis

class CustomServiceViewModel(application: Application) : BaseAndroidViewModel(application) {

    /**
     * startPost replaces this each time, so cancelPost can stop only the most recent call. It is
     * null when the service is absent.
     */
    private var postCall: CancelableCall? = null

    /**
     * 结果
     */
    private val result = CustomTmpPostResult()
    /**
     * Every value posted here is the one shared result object. Later callbacks change it in place.
     */
    val resultLiveData = MutableLiveData<CustomTmpPostResult>()

    /**
     * 单次事件
     */
    val eventLiveData = SingleLiveEvent<ShareLinkResponse.ShortLinkData>()

    /**
     * 取消上传
     */
    fun cancelPost() {
        (postCall)?.let {
            // Checking isCanceled first avoids cancelling a call twice.
            if (!it.isCanceled) {
                it.cancel()
            }
        }
    }

    /**
     * 开始上传
     */
    fun startPost(customEffectParam: CustomTmpPostParam) {
        val service = Axis.getService(CustomTmpPostService::class.java)
        // If the service is missing, nothing is posted and no result ever arrives.
        postCall = service?.postCustomTmp(customEffectParam, object : TmpPostCallback {

            override fun onBgVideoProgress(progress: Float) {
                // This phase is code 4. The incoming value is stored as template progress, and
                // background progress is held at 1f.
                result.bgVideoPostProgress = 1f
                result.customTmpPostProgress = progress
                result.resultCode = 4
                resultLiveData.postValue(result)
            }

            override fun onCustomTmpProgress(progress: Float) {
                // This phase is code 3. The incoming value is stored as background progress, and
                // template progress resets to 0f.
                result.bgVideoPostProgress = progress
                result.customTmpPostProgress = 0f
                result.resultCode = 3
                resultLiveData.postValue(result)
            }

            override fun onPostResult(postResult: CustomTmpPostResult) {
                // Only outcome fields are copied, so the last progress values remain on the
                // result.
                result.resultCode = postResult.resultCode
                result.tmpPostServerCode = postResult.tmpPostServerCode
                result.tmpPostServerMsg = postResult.tmpPostServerMsg
                result.momentWrap = postResult.momentWrap
                resultLiveData.postValue(result)
            }

        }).newCall { result ->

            // 错误
            val e = result.error
            if (e == null) {

                // On success with null data, the result is posted with its fields as they were.
                result.data?.let {
                    this.result.resultCode = it.resultCode
                    this.result.tmpPostServerCode = it.tmpPostServerCode
                    this.result.tmpPostServerMsg = it.tmpPostServerMsg
                    this.result.momentWrap = it.momentWrap
                }
                resultLiveData.postValue(this.result)

            } else {
                // An error of another type (such as a cover that could not be taken) is a failed post too.
                resultLiveData.postValue(e as? CustomTmpPostResult ?: CustomTmpPostResult(-9))
            }
        }
    }
}
