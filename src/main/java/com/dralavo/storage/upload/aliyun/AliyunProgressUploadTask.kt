/*
 * Uploads one local file to an OSS bucket and reports it as a stream of UploadProgress items.
 * enqueue builds the put request, attaches cache metadata and a progress listener, then starts the
 * SDK's asynchronous put and keeps its task for cancel. The listener sends partial progress to
 * onNext, and the success callback sends the final completed item and onComplete using the last
 * size the listener saw.
 */
package com.dralavo.storage.upload.aliyun

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.dralavo.arch.observable.StreamCall
import com.dralavo.arch.observable.StreamCall.StreamCallback
import upload.UploadProgress

/**
 * desc: 带进度的OSS上传
 */
class AliyunProgressUploadTask (private val mRequest: AliyunUploadRequest) : StreamCall<UploadProgress> {

    /**
     * Null until enqueue has started the upload, so an earlier cancel does nothing.
     */
    private var task: OSSAsyncTask<*>? = null
    private var callback:StreamCallback<UploadProgress>? = null

    /**
     * Set on each progress report and read by onSuccess; stays null if the SDK never reported
     * progress.
     */
    private var lastProgress: UploadProgress? = null

    override fun enqueue(callback: StreamCallback<UploadProgress>) {
        this.callback = callback

        // 初始化上传任务
        val request = PutObjectRequest(mRequest.bucketName, mRequest.objectName, mRequest.uploadFilePath)
        val metadata=ObjectMetadata()
        // Lets caches keep the uploaded object for one year (31536000 seconds).
        metadata.setCacheControl("public,max-age=31536000")
        request.metadata=metadata
        request.progressCallback =
            OSSProgressCallback<PutObjectRequest>{ _, currentSize, totalSize ->
                val progress = UploadProgress(
                    filePath = this@AliyunProgressUploadTask.mRequest.uploadFilePath,
                    url = this@AliyunProgressUploadTask.mRequest.url,
                    completed = currentSize >= totalSize,
                    currentSize = currentSize,
                    totalSize = totalSize
                )

                lastProgress = progress

                // A report where currentSize reaches totalSize is held back, so the completed item
                // is sent once, from onSuccess, after the upload is confirmed.
                if (currentSize < totalSize) {
                    this@AliyunProgressUploadTask.callback?.onNext(progress)
                }
            }

        // 异步上传
        task = this.mRequest.oss.asyncPutObject(
            request,
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    val progress: UploadProgress = if (lastProgress == null) {
                        UploadProgress(
                            filePath = this@AliyunProgressUploadTask.mRequest.uploadFilePath,
                            url = this@AliyunProgressUploadTask.mRequest.url
                        )
                    } else {
                        // The last reported currentSize becomes both sizes, e.g. a last report of
                        // 800 of 1000 gives 800/800 marked completed.
                        val size = lastProgress?.currentSize ?: 0L
                        UploadProgress(
                            filePath = this@AliyunProgressUploadTask.mRequest.uploadFilePath,
                            url = this@AliyunProgressUploadTask.mRequest.url,
                            completed = true,
                            currentSize = size,
                            totalSize = size
                        )
                    }
                    this@AliyunProgressUploadTask.callback?.onNext(progress)
                    this@AliyunProgressUploadTask.callback?.onComplete()
                }

                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // A client error is chosen before a service error; if the SDK passes neither,
                    // a RuntimeException is made so onError gets a non-null exception.
                    var exception = clientException ?: serviceException

                    if (exception == null) {
                        exception = RuntimeException("upload file fail")

                    }

                    this@AliyunProgressUploadTask.callback?.onError(exception)
                }
            })
    }

    override fun cancel() {
        task?.cancel()
    }

}
