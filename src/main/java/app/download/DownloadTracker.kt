/*
 * Tracks a batch of downloads by URL and forwards per-file events to one multi-file callback.
 * Success or failure removes the URL from the pending map, so only the first terminal event for a
 * URL is forwarded, and progress passes through only while the URL is still pending. After each
 * terminal event, an empty map fires onAllFinished once: true with an empty list, or false with
 * the failed URLs.
 */
package app.download

import java.util.ArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IMultipleFileTransferCallback

class DownloadTracker(infos: List<DownloadInfo>, private val callback: IMultipleFileTransferCallback) {
    /**
     * The map is keyed by URL, so duplicate URLs in the input collapse to the last entry and need
     * just one terminal event.
     */
    private val downloads: MutableMap<String, DownloadInfo> = infos.associateByTo(HashMap()) { it.url }
    private val lock = ReentrantReadWriteLock()
    private val failedUrls = ArrayList<String>()
    private var allFinishedNotified = false

    private fun removeDownload(url: String): DownloadInfo? {
        lock.writeLock().lock()
        return try {
            downloads.remove(url)
        } finally {
            lock.writeLock().unlock()
        }
    }

    private fun notifyIfAllFinished() {
        lock.writeLock().lock()
        try {
            // The flag keeps onAllFinished one-shot even when later events arrive for URLs that
            // were already removed.
            if (!downloads.isEmpty() || allFinishedNotified) {
                return
            }
            allFinishedNotified = true
        } finally {
            lock.writeLock().unlock()
        }
        if (failedUrls.isEmpty()) {
            callback.onAllFinished(true, ArrayList())
        } else {
            callback.onAllFinished(false, failedUrls)
        }
    }

    fun onDownloadSuccess(url: String, filePath: String) {
        val downloadState = removeDownload(url)
        if (downloadState != null) {
            callback.onSingleFileSuccess(url, filePath)
        }
        notifyIfAllFinished()
    }

    fun onDownloadFailure(url: String, errorCode: Int, errorInfo: String) {
        val downloadState: DownloadInfo?
        lock.writeLock().lock()
        try {
            // removeDownload takes the reentrant write lock again, so removing the URL and
            // recording the failure happen as one step.
            downloadState = removeDownload(url)
            if (downloadState != null) {
                failedUrls.add(url)
            }
        } finally {
            lock.writeLock().unlock()
        }
        if (downloadState != null) {
            callback.onSingleFileFailure(url, errorCode, errorInfo)
        }
        notifyIfAllFinished()
    }

    fun onDownloadProgress(url: String, progress: Int) {
        var downloadState: DownloadInfo? = null
        lock.readLock().lock()
        try {
            downloadState = downloads[url]
        } finally {
            lock.readLock().unlock()
        }
        if (downloadState != null) {
            callback.onSingleFileProgress(url, progress)
        }
    }
}
