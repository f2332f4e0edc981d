/*
 * Turns a video into a watermarked copy for Instagram and reports progress through shareInsStatus.
 * shareToInstagram obtains and initializes one watermark service, then starts the export. The
 * listener turns the service callbacks into LoadState events for the UI to observe. onCleared
 * cancels the export and detaches the listener.
 */
package com.dralavo.templatemaker

import android.app.Application
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.common.mvvm.SingleLiveEvent
import com.ai.fly.login.LoginService
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import java.io.File
import tv.athena.core.axis.Axis

class CustomInsShareViewModel(val mApplication: Application) : BaseAndroidViewModel(mApplication) {

    private var watermarkService: IVideoWatermarkService? = null

    //分享到instagram的状态
    val shareInsStatus = SingleLiveEvent<LoadState>()

    private val watermarkListener = object : IVideoWatermarkService.Listener {
        override fun onProgress(progress: Int) {
            shareInsStatus.postValue(LoadState(1, mApplication.getString(R.string.str_loading)))
        }

        override fun onSuccess(videoFile: File) {
            // Success is reported only when the finished file is the very same object the service
            // returns as its Instagram output; any other file is ignored.
            if (watermarkService?.getInsMarkedVideoFile() === videoFile) {
                shareInsStatus.postValue(LoadState.success(videoFile.absolutePath))
            }
        }

        override fun onError(cause: Throwable) {
            shareInsStatus.postValue(LoadState.failure(mApplication.getString(R.string.share_error)))
        }

    }

    fun cancelWatermarkService(){
        watermarkService?.cancel()
    }

    override fun onCleared() {
        super.onCleared()
        cancelWatermarkService()
        watermarkService?.removeListener(watermarkListener)
    }

    /**
     * 分享ins
     */
    fun shareToInstagram(filePath: String) {

        // The service is created, initialized with this path and given the listener only on the
        // first call; later calls reuse that instance.
        watermarkService?: kotlin.run {
            watermarkService = Axis.getService(
                IVideoWatermarkService::class.java
            )
            watermarkService!!.init(
                null,
                File(filePath),
                0
            )
            watermarkService!!.addListener(watermarkListener)
        }
        // The logged-in uid is passed when it is above zero; with no login service or a uid of 0,
        // an empty string is passed.
        watermarkService!!.exportInsMarkedVideo(if (Axis.getService(LoginService::class.java)?.uid ?: 0 > 0) {
            Axis.getService(
                LoginService::class.java
            )?.uid.toString()
        } else "")
    }
}
