/*
 * Runs multipart uploads with at most five in flight, holding extra tasks in urgent, high and
 * waiting lists by priority. Started requests are stored in requestMap by url, so the map's size
 * limits concurrency. Every success, error or cancel ends in completeRequest, which removes the
 * url and passes the next listed task back to enqueue. Results go to the UploadCallback given to
 * the constructor.
 */
package upload

import body.FilePart
import java.io.File
import log.debugDefault
import priority.TaskPriority
import app.transfer.FileTransferTask
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.util.HiidoRepoprt
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener
import uploadapi.UploadApi
import uploadapi.UploadCallback

/**
 * 上传请求管理：发起上传并维护按优先级排队的任务
 */
class UploadRequestManager(val callback: UploadCallback) {

    /**
     * In-flight requests keyed by url; the map's size is the concurrency count, and a second
     * upload to the same url replaces the earlier entry.
     */
    private val requestMap: MutableMap<String, IRequest<String>?> = LinkedHashMap()
    /**
     * Cancels the request if present, then frees its slot and starts the next queued task. A
     * waiting task for the url is dropped from the queues.
     */
    fun cancel(url: String) {
        listOf(urgentQueue, highQueue, waitingQueue).forEach { queue -> queue.removeAll { it.url == url } }
        val iRequest = requestMap[url]
        iRequest?.cancel()
        // A url that was only queued has no map entry, so completeRequest returns without starting
        // another task.
        completeRequest(url)
    }

    private fun completeRequest(url: String) {
        // remove yields null for a url with no entry, and then nothing is dequeued, so only a
        // tracked request frees a slot.
        requestMap?.remove(url) ?: return
        try {
            // The high list is drained before urgent, then waiting; with all three empty,
            // removeAt(0) throws and the catch only logs it.
            when {
                highQueue.size > 0 -> enqueue(highQueue.removeAt(0))
                urgentQueue.size > 0 -> enqueue(urgentQueue.removeAt(0))
                else -> enqueue(waitingQueue.removeAt(0))
            }
        } catch (e: Throwable) {
            debugDefault(TAG, e.message ?: "")
        }
    }

    private val urgentQueue: MutableList<FileTransferTask> = mutableListOf()
    private val highQueue: MutableList<FileTransferTask> = mutableListOf()
    private val waitingQueue: MutableList<FileTransferTask> = mutableListOf()

    /**
     * Returns false only when the task has no UploadInfo; queued and started tasks both return
     * true.
     */
    fun enqueue(task: FileTransferTask): Boolean {
        val uploadInfo = task.uploadInfo
        return if (uploadInfo != null) {
            // Example: with five urls in requestMap, a sixth task is added to a list by its
            // priority instead of starting.
            if (requestMap.size >= 5) {
                when (uploadInfo.priority) {
                    TaskPriority.urgent() -> urgentQueue.add(task)
                    TaskPriority.high() -> highQueue.add(task)
                    else -> waitingQueue.add(task)
                }
                return true
            }
            startUpload(uploadInfo)
            true
        } else false
    }

    private fun startUpload(uploadInfo: UploadInfo) {
        val multiparts = mutableListOf<FilePart>()
        for (part in uploadInfo.multipart) {
            val file = File(part.mFile)
            val contentType = part.mContentType ?: "application/octet-stream"
            val name = part.mName ?: "file"
            multiparts.add(FilePart(contentType, name, part.mFileName, file))
        }

        HiidoRepoprt.reportStartTask(false)

        // If the HTTP service or the upload request is unavailable, nothing is stored in
        // requestMap and no callback fires.
        Axis.getService(IHttpService::class.java)?.let {
            val api = it.create(UploadApi::class.java)
            api?.upload(uploadInfo.url, multiparts, uploadInfo.params
                    ?: HashMap())?.let { iRequest ->
                requestMap[uploadInfo.url] = iRequest
                iRequest.addHeaders(uploadInfo.header)
                iRequest.setProgressListener(object : IProgressListener {
                    override fun onProgressChange(totalBytes: Long, completedBytes: Long) {
                        // Percent is computed from bytes as a Long before toInt, so 512 of 2048
                        // bytes gives 25.
                        callback.onProgress(uploadInfo.url, (completedBytes * 100 / totalBytes).toInt())
                    }

                })
                iRequest.enqueue(object : ICallback<String> {
                    override fun onResponse(response: IResponse<String>) {
                        // 检查HTTP状态码
                        if (!tv.athena.filetransfer.impl.util.HttpStatusChecker.isSuccessful(response.getStatusCode())) {
                            callback.onError(uploadInfo.url, "网络情况异常，http Status Code:${response.getStatusCode()}")
                            completeRequest(uploadInfo.url)
                            return
                        }

                        callback.onSuccess(uploadInfo.url, response.getResult()
                                ?: "后返回数据为空")

                        completeRequest(uploadInfo.url)
                        HiidoRepoprt.reportTaskSuc(false)
                    }

                    override fun onError(request: IRequest<String>, e: Throwable?) {
                        callback.onError(uploadInfo.url, e?.message
                                ?: "网络联接失败")
                        completeRequest(uploadInfo.url)
                        HiidoRepoprt.reportTaskFai(false)
                    }

                })
            }
        }
    }

    companion object {
        private val TAG = "UploadRequestManager"
    }
}
