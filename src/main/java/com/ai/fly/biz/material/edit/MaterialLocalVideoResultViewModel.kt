/*
 * Exports a watermarked copy of a result video for sharing and turns the watermark service's
 * callbacks into LoadState events on shareInsStatus. The service is created and bound to a file on
 * the first shareToInstagram call, and it is cancelled and unhooked in onCleared.
 */
package com.ai.fly.biz.material.edit

import android.app.Application
import com.ai.fly.R
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.common.mvvm.SingleLiveEvent
import com.ai.fly.login.LoginService
import com.bi.baseapi.service.watermark.IVideoWatermarkService
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import java.io.File
import tv.athena.core.axis.Axis

class MaterialLocalVideoResultViewModel(val mApplication: Application) : BaseAndroidViewModel(mApplication) {
    val shareInsStatus = SingleLiveEvent<LoadState>()
    private var watermarkService : IVideoWatermarkService? = null
    /**
     * Callbacks use postValue so they can deliver from any thread; every progress tick posts the
     * same loading state without the percentage.
     */
    private val watermarkListener = object : IVideoWatermarkService.Listener {
        override fun onError(throwable: Throwable) {
            shareInsStatus.postValue(
                LoadState.failure(
                    mApplication.getString(
                        R.string.share_error
                    )
                )
            )
        }

        override fun onProgress(progress: Int) {
            shareInsStatus.postValue(
                LoadState(
                    1,
                    mApplication.getString(
                        R.string.str_loading
                    )
                )
            )
        }

        override fun onSuccess(file: File) {
            // Completes only when the file is, by reference, the very instance the service reports
            // as its marked output.
            if (watermarkService != null && watermarkService!!.getInsMarkedVideoFile() === file) {
                shareInsStatus.postValue(LoadState.completed(file.absolutePath))
            }
        }

    }

    fun cancelWatermarkService(){
        watermarkService?.cancel()
    }

    fun shareToInstagram(filePath: String) {
        // Init and listener registration happen once, so the filePath of later calls is not passed
        // to the service.
        if (watermarkService == null) {
            watermarkService = Axis.getService(IVideoWatermarkService::class.java)
            watermarkService!!.init(null, File(filePath), 0)
            watermarkService!!.addListener(watermarkListener)
        }
        // A missing login service or a uid of 0 or less sends an empty string.
        val uid = Axis.getService(LoginService::class.java)?.getUid() ?: 0L
        val uidStr = if (uid > 0L) "${Axis.getService(LoginService::class.java)?.getUid()}" else ""
        watermarkService!!.exportInsMarkedVideo(uidStr)
    }

    override fun onCleared() {
        super.onCleared()
        cancelWatermarkService()
        watermarkService?.removeListener(watermarkListener)
    }
}
