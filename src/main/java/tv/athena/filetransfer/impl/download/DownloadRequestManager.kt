/*
 * Runs HTTP downloads into a .tmp file next to the target and renames it to the final name when
 * the body has been fully read, reporting progress, errors and success through the
 * DownloadCallback. startTask either queues a task in one of three lists while five requests are
 * in flight, or starts it as a full download (startDownload with FileDownloadCallback) or a ranged
 * resume (downloadContinueRequest). Every finishing path, whether success, error or a seen cancel,
 * calls onTaskFinished, which drops the URL from requests and starts the next queued task, top
 * priority before high before the rest. The requests map is both the running count and the handle
 * cancelTask uses.
 */
package tv.athena.filetransfer.impl.download

import app.transfer.FileTransferTask
import config.TaskPriority
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.RandomAccessFile
import api.DownloadCallback
import api.DownloadHttpApi
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.impl.util.HiidoRepoprt
import tv.athena.filetransfer.impl.util.HttpStatusChecker
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import log.debug
import log.debugDefault
import log.errorLazy
import log.info

class DownloadRequestManager(val callback: DownloadCallback) {
    /**
     * Tasks with any priority other than high or top; drained last, in arrival order.
     */
    private val waitingTasks = mutableListOf<FileTransferTask>()
    /**
     * Running requests keyed by URL; its size is the concurrency count checked in startTask, and a
     * second start for the same URL overwrites the entry rather than adding one.
     */
    private val requests = mutableMapOf<String, IRequest<InputStream>>()
    private val highPriorityTasks = mutableListOf<FileTransferTask>()
    /**
     * Drained before highPriorityTasks and waitingTasks by onTaskFinished.
     */
    private val topPriorityTasks = mutableListOf<FileTransferTask>()

    /**
     * Cancels a running request for this URL and drops the task from the waiting queues. It returns
     * true for any non-null task, even one that was still waiting.
     */
    fun cancelTask(task: FileTransferTask?): Boolean {
        task?.let { fileTask ->
            requests[fileTask.url]?.cancel()
            requests.remove(fileTask.url)
            topPriorityTasks.remove(fileTask)
            highPriorityTasks.remove(fileTask)
            waitingTasks.remove(fileTask)
        }
        return task != null
    }

    /**
     * Builds the same filePath/fileName.tmp path the download methods write to and deletes it only
     * if it exists as a regular file; a null argument becomes the text null inside the path.
     */
    fun deleteTempFile(filePath: String?, fileName: String?) {
        val completePath = "$filePath${File.separator}$fileName"
        val completeFile = File("$completePath.tmp")
        if (completeFile.exists() && completeFile.isFile) {
            completeFile.delete()
        }
    }

    /**
     * Resumes a download by asking for bytes=N- where N is the current .tmp length, then appends
     * the reply body after those bytes; with no .tmp file N is 0, so the whole file is requested.
     */
    fun downloadContinueRequest(downloadInfo: DownloadInfo) {
        info(TAG, "start continue  download")
        val url = downloadInfo.url
        val filePath = downloadInfo.filePath
        val dir = File(filePath)

        if (!dir.exists()) {
            dir.mkdirs()
        }

        // Resume from the bytes already stored in the .tmp file
        var downloadLength: Long = 0
        val realPath = "$filePath${File.separator}${downloadInfo.fileName}"
        var completeFile = File("$realPath.tmp")
        if (completeFile.exists()) {
            downloadLength = completeFile.length()
            info(TAG, "downloadLength:$downloadLength")
        }
        debug(TAG, "downlaod:$url")

        // If the HTTP service or the API proxy is absent, okRequest stays null, nothing is
        // enqueued or recorded and no callback fires.
        val service = Axis.getService(IHttpService::class.java)
        var okRequest: IRequest<InputStream>? = null
        var accessFile: RandomAccessFile?
        service?.create(DownloadHttpApi::class.java)?.let {
            okRequest = it.getRangeRequest(url, "bytes=$downloadLength-")
        }
        okRequest?.let { okRequest ->
            accessFile = null
            okRequest.enqueue(object : ICallback<InputStream> {
                override fun onResponse(response: IResponse<InputStream>) {
                    info(TAG, "网络情况异常，http Status Code:${response.getStatusCode()}")
                    if (!HttpStatusChecker.isSuccessful(response.getStatusCode())) {
                        callback.onError(url, "网络情况异常，http Status Code:${response.getStatusCode()}")
                        onTaskFinished(url)
                        return
                    }
                    // A reply that is not partial content carries the whole body, so writing
                    // starts again from byte 0.
                    if (response.getStatusCode() != 206) {
                        downloadLength = 0
                    }
                    // For a 206 reply content-length is the remaining byte count, so the total is
                    // kept bytes plus remaining: 400 kept and content-length 600 gives 1000. A
                    // missing header counts as 0.
                    val totalLength = downloadLength + (response.getHeader("content-length")?.toLong()
                            ?: 0L)
                    info(TAG, "totalSize:$totalLength")
                    when {
                        totalLength == 0L -> {
                            callback.onError(url, "下载文件大小异常")
                            onTaskFinished(url)
                            return
                        }
                        // Equal values mean the server sent nothing beyond the kept bytes, so the
                        // .tmp is treated as complete and renamed without reading the body.
                        totalLength == downloadLength -> {
                            completeFile.renameTo(File(realPath))
                            callback.onSuccess(url, realPath)
                            onTaskFinished(url)
                            return
                        }
                        totalLength < downloadLength -> {
                            completeFile.delete()
                            completeFile = File("$realPath.tmp")
                        }
                        else -> {

                            // "rwd" writes each change of content straight to storage. The seek
                            // puts new bytes after the ones kept.
                            accessFile = RandomAccessFile(completeFile, "rwd")
                            accessFile?.setLength(downloadLength)
                            accessFile?.seek(downloadLength)
                        }
                    }

                    val inputStream = response.getResult()
                    // Progress starts at the kept bytes so the percentage covers the whole file:
                    // with 400 kept of 1000, a first 200-byte read reports (600 * 100) / 1000 =
                    // 60.
                    var progress = downloadLength
                    var readByte = 0
                    val buffer = ByteArray(2048)
                    try {
                        // Each pass copies up to 2048 bytes; the cancel check runs before each
                        // write, so a cancelled request stops with the partial .tmp left in place
                        // for a later resume.
                        while (inputStream?.read(buffer, 0, buffer.size)?.apply { readByte = this } != -1) {
                            if (okRequest.isCanceled()) {
                                onTaskFinished(url)
                                return
                            }
                            accessFile?.write(buffer, 0, readByte)
                            progress += readByte
                            if (totalLength != 0L) {
                                info(TAG, "progress:$progress   totalSize:$totalLength")
                                callback.onProgress(url, ((progress * 100) / totalLength).toInt())
                            }
                        }
                    } catch (throwable: Throwable) {
                        callback.onError(url, throwable.message
                                ?: "文件读写流异常！")
                        errorLazy(TAG, { throwable })
                        onTaskFinished(url)
                        return
                    } finally {
                        inputStream?.close()
                        accessFile?.close()
                    }

                    completeFile.renameTo(File(realPath))
                    callback.onSuccess(url, realPath)
                    onTaskFinished(url)
                }

                override fun onError(request: IRequest<InputStream>, e: Throwable?) {
                    callback.onError(url, e?.message
                            ?: "网络链接失败！")
                    onTaskFinished(url)
                }
            })
            // Stored so cancelTask can reach the request and startTask counts it toward the limit
            // of five.
            requests[url] = okRequest
        }
    }

    /**
     * Downloads the whole file from byte 0; FileDownloadCallback opens the .tmp with
     * FileOutputStream, which truncates it, so earlier partial bytes are discarded.
     */
    fun startDownload(downloadInfo: DownloadInfo) {
        info(TAG, "start download")
        val url = downloadInfo.url
        val filePath = downloadInfo.filePath
        val dir = File(filePath)

        if (!dir.exists()) {
            dir.mkdirs()
        }
        val realPath = "$filePath${File.separator}${downloadInfo.fileName}"
        val completeFile = File("$realPath.tmp")
        // Reported only on this path; downloadContinueRequest does not call it.
        HiidoRepoprt.reportStartTask(true)
        val service = Axis.getService(IHttpService::class.java)
        val okRequest: IRequest<InputStream>? = service?.create(DownloadHttpApi::class.java)?.getDownloadRequest(url)

        okRequest?.let {
            debug(TAG, "-------> HeaderUrl:${it.getUrl()}")
            okRequest.enqueue(FileDownloadCallback(okRequest, this, url, completeFile, realPath))
            requests[url] = okRequest
        }
    }

    /**
     * Returns false only for a null task or one without downloadInfo; a task put in a queue also
     * returns true and is started later from onTaskFinished.
     */
    fun startTask(task: FileTransferTask?): Boolean {
        task?.let {
            val downloadInfo = task.downloadInfo ?: return false
            // At most five requests run at once; the rest wait in the queue of their priority
            if (requests.size >= 5) {
                // Matched against the highPriority and topPriority values of TaskPriority.DEFAULT;
                // any other value, including null, goes to waitingTasks.
                val priority = task.downloadInfo?.priority
                when (priority) {
                    TaskPriority.DEFAULT.highPriority -> {
                        highPriorityTasks.add(task)
                    }
                    TaskPriority.DEFAULT.topPriority -> {
                        topPriorityTasks.add(task)
                    }
                    else -> {
                        //默认放到最后一项
                        waitingTasks.add(task)
                    }
                }
                return true
            }
            debug(TAG, "start task ====== ")

            // isContinuing must be set here; a null value throws from the !! assertion.
            if (downloadInfo.isContinuing!!) {
                downloadContinueRequest(downloadInfo)
            } else {
                debug(TAG, "start download--------${task.downloadInfo?.isContinuing}")
                startDownload(downloadInfo)
            }
            return true
        }
        return false
    }

    /**
     * Removes the finished URL first so the running count drops before the next task is started,
     * then dequeues one task from the first non-empty queue. When all queues are empty,
     * removeAt(0) throws IndexOutOfBoundsException, which the catch turns into a debug log.
     */
    fun onTaskFinished(url: String) {
        requests.remove(url)
        try {
            if (topPriorityTasks.size > 0) {
                startTask(topPriorityTasks.removeAt(0))
            } else if (highPriorityTasks.size > 0) {
                startTask(highPriorityTasks.removeAt(0))
            } else {
                startTask(waitingTasks.removeAt(0))
            }
        } catch (throwable: Throwable) {
            debugDefault(TAG, throwable.message ?: "")
        }
    }

    /**
     * Handles replies for full downloads: writes the body through a buffered stream to tempFile,
     * then after the stream ends renames it to targetPath, reports success and frees the slot.
     */
    class FileDownloadCallback(private val request: IRequest<InputStream>,
                               private val manager: DownloadRequestManager,
                               private val url: String,
                               private val tempFile: File,
                               private val targetPath: String) : ICallback<InputStream> {

        override fun onResponse(response: IResponse<InputStream>) {
            var buffer: BufferedOutputStream? = null
            var inputStream: InputStream? = null
            var contentLength: Long? = null
            val bufferSize = 2048
            val data = ByteArray(bufferSize)
            var count = 0
            var total: Long = 0

            try {
                debugDefault("Download:", "code:${response.getStatusCode()}")
                if (!HttpStatusChecker.isSuccessful(response.getStatusCode())) {
                    manager.callback.onError(url, "网络情况异常，http Status Code:${response.getStatusCode()}")
                    manager.onTaskFinished(url)
                    return
                } else {
                    // A missing header leaves contentLength null, and a value of 0 is skipped
                    // below, so such downloads report no progress, only success or error.
                    contentLength = response.getHeader("content-length")?.toLong()
                }

                inputStream = response.getResult()
                buffer = BufferedOutputStream(FileOutputStream(tempFile))

                while (inputStream?.read(data, 0, data.size)?.also { count = it } != -1) {
                    if (request.isCanceled()) {
                        manager.onTaskFinished(url)
                        return
                    }
                    buffer.write(data, 0, count)
                    total += count
                    // Percentage of bytes written so far, e.g. 512 of 2048 bytes gives (512 * 100)
                    // / 2048 = 25.
                    contentLength?.takeIf { it != 0L }?.apply {
                        manager.callback.onProgress(url, ((total * 100) / this).toInt())
                    }
                }
            } catch (throwable: Throwable) {
                manager.callback.onError(url, throwable.message ?: "")
                manager.onTaskFinished(url)
                return
            } finally {
                inputStream?.close()
                buffer?.close()
            }

            // Runs only after the finally block has closed the buffered stream, and closing
            // flushes it, so the renamed file holds every written byte.
            tempFile.renameTo(File(targetPath))
            manager.callback.onSuccess(url, targetPath)
            manager.onTaskFinished(url)
            HiidoRepoprt.reportTaskSuc(true)
        }

        /**
         * Transport failure with no response: reports the error, frees the slot for the next
         * queued task, then records the failure.
         */
        override fun onError(request: IRequest<InputStream>, e: Throwable?) {
            manager.callback.onError(url, e?.message ?: "网络联接失败！")
            manager.onTaskFinished(url)
            HiidoRepoprt.reportTaskFai(true)
        }

    }

    companion object DownloadRequestManagerCompanion {
        const val TAG = "DownloadRequestManager"
    }
}
