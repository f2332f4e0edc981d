/*
 * Starts a pro-edit material upload through a service looked up via Axis, keeps the call's handle
 * so cancelPost can stop it, and posts the result's data, or null, to materialUploadResult.
 */
package com.ai.material.pro.post

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.bean.ProMaterialUploadResult
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.Cancelable

import listener.ProgressListener

import tv.athena.core.axis.Axis

/**
 * pro edit upload material view model
 *
 */
class ProEditPostViewModel(application: Application) : BaseAndroidViewModel(application) {

    /**
     * Holds only the latest upload's handle, so cancelPost reaches just the most recent call.
     */
    private var postCancelable: Cancelable? = null

    val materialUploadResult = MutableLiveData<ProMaterialUploadResult>()


    fun cancelPost() {
        // Cancels only when a handle exists and is not already canceled.
        if (postCancelable != null && !postCancelable!!.isCanceled) {
            postCancelable?.cancel()
        }
    }

    fun uploadProEditMaterial(postParam: ProMaterialPostParam, progressListener: ProgressListener<Float>?) {
        // If no service or no call is returned, nothing starts and the previous handle stays.
        Axis.getService(ProEditPostService::class.java)?.uploadProEditMaterial(postParam, progressListener)
                ?.let {
                    postCancelable = newCall(it) { result ->
                        if (result == null) {
                            // A null result is still published, so observers also learn of
                            // completion without data.
                            materialUploadResult.value = null
                        } else {
                            materialUploadResult.value = result.data
                        }
                    }
                }
    }


}
