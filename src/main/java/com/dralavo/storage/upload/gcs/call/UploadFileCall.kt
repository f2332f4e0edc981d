/*
 * Uploads one local file in a single POST to a prepared upload URL and reports only the final
 * outcome through a SingleCall callback. enqueue sends the file with its MIME type and length,
 * then maps the HTTP response to onSuccess or onFailure. cancel disposes the subscription that
 * enqueue stored.
 */
package com.dralavo.storage.upload.gcs.call

import com.dralavo.arch.observable.SingleCall
import com.dralavo.storage.upload.gcs.api.UploadFileApi
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import com.dralavo.storage.upload.gcs.request.UploadFileRequestBody
import io.reactivex.disposables.Disposable
import java.io.File
import upload.Logger
import upload.UploadProgress
import util.FileDigests

/**
 * @Description: 直接上传文件
 */

class UploadFileCall(mRequest: GcsUploadRequest, mUploadFileApi: UploadFileApi) : SingleCall<UploadProgress> {
    private val request = mRequest
    private val uploadFileApi = mUploadFileApi
    /**
     * Stays null if gcsResumeableUpload returns null, and in that case cancel does nothing.
     */
    private var disposable: Disposable? = null

    override fun enqueue(callback: SingleCall.SingleCallback<UploadProgress>) {
        val requestFile = UploadFileRequestBody(request.uploadFilePath, object : UploadFileRequestBody.ProgressListener {
            // Progress is only logged here; this call reports nothing until the response arrives.
            override fun onProgress(uploadFilePath: String, curr: Long, total: Long) {
                Logger.d("GcsFileUpload", "UploadFileCall onProgress, result url:${request.resultUrl()}, curr:$curr, total:$total")
            }

            // Errors raised while the body is being written go straight to onFailure.
            override fun onError(throwable: Throwable) {
                callback.onFailure(throwable)
                Logger.i("GcsFileUpload", "--------- gcsResumeableUpload end onError ---------")
            }
        })

        Logger.i("GcsFileUpload", "--------- UploadFileCall gcsResumeableUpload start ---------")
        Logger.i("GcsFileUpload", "request url:" + request.uploadUrl)
        Logger.i("GcsFileUpload", "request token:" + (if (request.token == null) "null" else "***"))
        Logger.i("GcsFileUpload", "request uploadFilePath:" + request.uploadFilePath)

        // Content-Length is the file's length on disk at call time. The interface allows a null
        // Observable, which is why the calls below are null-safe.
        val uploadResponse = uploadFileApi.gcsResumeableUpload(
                request.uploadUrl,
                FileDigests.getMimeType(File(request.uploadFilePath)),
                File(request.uploadFilePath).length(),
                requestFile
        )
        disposable = uploadResponse?.map { rsp ->
            Logger.d("GcsFileUpload", "rsp code:" + rsp.code())
            if (rsp.isSuccessful) {
                // On success, curr and total both equal the file length, for example 2048 and
                // 2048, to mark completion.
                val l = File(request.uploadFilePath).length()
                val progress = UploadProgress(request.uploadFilePath, request.resultUrl(), true, l, l)
                Logger.i("GcsFileUpload", "success, result url:" + request.resultUrl())
                Logger.i("GcsFileUpload", "--------- UploadFileCall gcsResumeableUpload end success ---------")
                callback.onSuccess(progress)
            } else {
                // Non-2xx responses fail with the status code and the error body text, such as
                // "rsp code:403, msg:...".
                callback.onFailure(Exception("rsp code:" + rsp.code() + ", msg:" + rsp.errorBody()?.string()))
            }
        }?.subscribe({ }, { callback.onFailure(it) })
    }

    override fun cancel() {
        if(null != disposable && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
