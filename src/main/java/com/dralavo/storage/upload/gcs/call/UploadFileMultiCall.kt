/*
 * Uploads one local file to a prepared upload URL and streams its progress through a StreamCall
 * callback. The request body's listener emits intermediate UploadProgress values through onNext.
 * The HTTP response then yields one completed value followed by onComplete. Any failure ends the
 * stream with onError, and cancel disposes the subscription that enqueue stored.
 */
package com.dralavo.storage.upload.gcs.call

import android.util.Log
import com.dralavo.arch.observable.StreamCall
import com.dralavo.storage.upload.gcs.api.UploadFileApi
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import com.dralavo.storage.upload.gcs.request.UploadFileRequestBody
import io.reactivex.disposables.Disposable
import java.io.File
import upload.Logger
import upload.UploadProgress
import util.FileDigests

/**
 * 多次上传的情况, 用于上传单个文件，但是传递中间上传进度
 */
class UploadFileMultiCall(mRequest: GcsUploadRequest, mUploadFileApi: UploadFileApi) : StreamCall<UploadProgress> {
    private val request = mRequest
    private val uploadFileApi = mUploadFileApi
    /**
     * Set only when the API returns a non-null Observable; while it is null, cancel does nothing.
     */
    private var disposable: Disposable? = null

    override fun enqueue(callback: StreamCall.StreamCallback<UploadProgress>) {
        val requestFile = UploadFileRequestBody(request.uploadFilePath, object : UploadFileRequestBody.ProgressListener {
            override fun onProgress(uploadFilePath: String, curr: Long, total: Long) {
                // Intermediate values carry false as the completion flag and the bytes written so
                // far, for example curr 512 of total 2048.
                val progress = UploadProgress(uploadFilePath, request.resultUrl(), false, curr, total)
                Logger.d("GcsFileUpload", "UploadFileMultiCall onProgress, result url:${request.resultUrl()}, curr:$curr, total:$total")
                callback.onNext(progress)
            }

            override fun onError(throwable: Throwable) {
                callback.onError(throwable)
                Logger.i("GcsFileUpload", "--------- gcsResumeableUpload end onError ---------")
            }
        })

        Logger.i("GcsFileUpload", "--------- UploadFileMultiCall gcsResumeableUpload start ---------")
        Logger.i("GcsFileUpload", "request url:" + request.uploadUrl)
        Logger.i("GcsFileUpload", "request token:" + (if (request.token == null) "null" else "***"))
        Logger.i("GcsFileUpload", "request uploadFilePath:" + request.uploadFilePath)

        // Exceptions thrown while building the call are logged here and passed to the callback's
        // onError.
        try {
            // The MIME type and Content-Length come from the file on disk at call time, and a
            // missing file reports length 0. A null uploadFilePath makes the File constructor
            // throw here, and the catch below turns that into onError.
            val uploadResponse = uploadFileApi.gcsResumeableUpload(
                    request.uploadUrl,
                    FileDigests.getMimeType(File(request.uploadFilePath)),
                    File(request.uploadFilePath).length(),
                    requestFile
            )
            disposable = uploadResponse?.map { rsp ->
                Logger.d("GcsFileUpload", "rsp code:" + rsp.code())
                // A successful response sends one final value with the completion flag set and
                // curr equal to total, for example 2048 of 2048. After that value the stream
                // completes.
                if (rsp.isSuccessful) {
                    val l = File(request.uploadFilePath).length()
                    val progress = UploadProgress(request.uploadFilePath, request.resultUrl(), true, l, l)
                    Logger.i("GcsFileUpload", "success, result url:" + request.resultUrl())
                    Logger.i("GcsFileUpload", "--------- UploadFileMultiCall gcsResumeableUpload end success ---------")
                    callback.onNext(progress)
                    callback.onComplete()
                } else {
                    // Non-2xx responses end the stream with an exception that holds the status
                    // code and the error body text.
                    callback.onError(Exception("rsp code:" + rsp.code() + ", msg:" + rsp.errorBody()?.string()))
                }
            }?.subscribe({ }, { callback.onError(it) })
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("GcsFileUpload", "UploadFileMultiCall:$e")
            callback.onError(e)
        }
    }

    /**
     * Disposing only detaches the response subscription; cancel sends no callback.
     */
    override fun cancel() {
        if(null != disposable && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
