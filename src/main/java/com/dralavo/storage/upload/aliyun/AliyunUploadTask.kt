/*
 * Uploads one local file to an OSS bucket as a single-result call. enqueue builds the put request
 * with cache metadata, starts the SDK's asynchronous upload and keeps its task so cancel can stop
 * it. Success gives one UploadProgress made only from the request's file path and url, with no
 * sizes; failure gives one exception.
 */
package com.dralavo.storage.upload.aliyun

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.dralavo.arch.observable.SingleCall
import com.dralavo.arch.observable.SingleCall.SingleCallback
import upload.UploadProgress

class AliyunUploadTask (private val mRequest: AliyunUploadRequest) : SingleCall<UploadProgress> {

    /**
     * Null until enqueue runs, so an earlier cancel does nothing.
     */
    private var task: OSSAsyncTask<*>? = null
    private var callback:SingleCallback<UploadProgress>? = null

    override fun enqueue(callback: SingleCallback<UploadProgress>) {
        this.callback = callback

        // 初始化上传任务
        val request = PutObjectRequest(mRequest.bucketName, mRequest.objectName, mRequest.uploadFilePath)
        //设置缓存有效期为一年
        val metadata=ObjectMetadata()
        metadata.setCacheControl("public,max-age=31536000")
        request.metadata=metadata
        // 异步上传
        task = this.mRequest.oss.asyncPutObject(
            request,
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    // This task has no size information, so only the path and url are set and the
                    // other fields keep their defaults.
                    val progress = UploadProgress(
                        filePath = this@AliyunUploadTask.mRequest.uploadFilePath,
                        url = this@AliyunUploadTask.mRequest.url
                    )

                    this@AliyunUploadTask.callback?.onSuccess(progress)
                }

                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // A client error is chosen first, then a service error, then a generic
                    // RuntimeException, so onFailure never gets null.
                    var exception = clientException ?: serviceException

                    if (exception == null) {
                        exception = RuntimeException("upload file fail")
                    }

                    this@AliyunUploadTask.callback?.onFailure(exception)
                }
            })
    }

    override fun cancel() {
        task?.cancel()
    }

}
