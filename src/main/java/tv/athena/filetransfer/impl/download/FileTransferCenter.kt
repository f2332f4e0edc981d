/*
 * Front end for transfer tasks keyed by URL: it stores each task once, routes downloads to
 * DownloadRequestManager and uploads to UploadRequestManager, and turns each action and each
 * manager callback into a listener event. Both managers share one DownloadCallback, so their
 * progress, error and success all reach the same listener. TaskCallback hears only when a URL
 * enters or leaves the task map.
 */
package tv.athena.filetransfer.impl.download

import app.transfer.FileTransferTask
import api.DownloadCallback
import api.FileTransferApi
import api.TaskCallback
import api.TransferListener
import upload.UploadRequestManager
import log.info

// Task types: 2001 download, 2002 upload.
// Events: 1001 started, 1003 paused, 1004 cancelled, 1005 progress, 1006 success, 1007 error.
class FileTransferCenter(val callBack: TaskCallback, val listener: TransferListener) : FileTransferApi {
    /**
     * createTask adds an entry only for a URL not yet present, so resumeTask reuses the stored
     * task object.
     */
    private val tasks = mutableMapOf<String, FileTransferTask>()
    private val callback = object : DownloadCallback {
        override fun onProgress(url: String, i: Int) {
            notifyListener(url, 1005, i)
        }

        override fun onError(url: String, error: String) {
            notifyListener(url, 1007, error)
        }

        override fun onSuccess(url: String, response: String) {
            notifyListener(url, 1006, response)
        }
    }
    private val downloadManager: DownloadRequestManager = DownloadRequestManager(callback)
    private val uploadManager: UploadRequestManager = UploadRequestManager(callback)

    private fun notifyListener(url: String, code: Int, data: Any?) {
        listener.onEvent(url, code, data)
    }

    /**
     * Cancelling a download also removes its record and .tmp file, so it cannot be resumed; a
     * cancelled upload stays in the map. The event carries the download result, and false for
     * uploads or unknown URLs.
     */
    override fun cancelTask(url: String) {
        val task = tasks[url]
        var result = false
        when {
            task != null && task.type == 2001 -> {
                result = downloadManager?.cancelTask(task) ?: false
                removeTask(task.url, true)
            }
            task != null && task.type == 2002 -> uploadManager?.cancel(url)
        }
        notifyListener(url, 1004, result)
    }

    override fun resumeTask(url: String) {
        val task = tasks[url]
        if (task == null) {
            notifyListener(url, 1007, "任务不存在,无法继续执行任务，请尝试开始任务。")
        } else {
            // Reruns createTask with the stored task; for a continuing download this reads the
            // .tmp length and asks only for the remaining bytes.
            createTask(task)
        }
    }

    /**
     * The started event reports whether the manager accepted the task; a queued download counts as
     * accepted and an unknown type reports false.
     */
    override fun createTask(task: FileTransferTask) {
        info("FileTransferCenter", "createTask ....")
        if (tasks[task.url] == null) {
            callBack.onTaskAdded()
            tasks[task.url] = task
        }
        var result = false
        when (task.type) {
            2001 -> {
                info("FileTransferCenter", "download  start ....")
                result = downloadManager?.startTask(task) ?: false
            }
            2002 -> result = uploadManager?.enqueue(task) ?: false
            else -> {
            }
        }
        notifyListener(task.url, 1001, result)
    }

    override fun removeTask(url: String, deleteFile: Boolean) {
        if (tasks[url] != null) {
            callBack.onTaskRemoved()
            if (deleteFile) {
                downloadManager?.deleteTempFile(tasks[url]?.downloadInfo?.filePath, tasks[url]?.downloadInfo?.fileName)
            }
            tasks.remove(url)
        }
    }

    override fun pauseTask(url: String) {
        val task = tasks[url]
        // Only continuing downloads pause: the request is cancelled but the record and .tmp stay,
        // so resumeTask can restart from the kept bytes. Every other task goes to cancelTask,
        // which for a download deletes the .tmp.
        if (task != null && task.type == 2001 && task.downloadInfo?.isContinuing == true) {
            info("FileTransferCenter", "暂停任务")
            val result = downloadManager?.cancelTask(task) ?: false
            task.status = 1003
            notifyListener(url, 1003, result)
        } else {
            info("FileTransferCenter", "上传或者不支持断点续传任务只能取消")
            cancelTask(url)
        }
    }
}
