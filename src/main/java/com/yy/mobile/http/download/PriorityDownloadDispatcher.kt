/*
 * Queues file downloads and runs at most mMaxRunningTask of them at once, favouring higher
 * priorities. Subscribing to download builds a Downloader and hands it to addDownloadTask, which
 * either starts it through performDownload or parks it in the ready queue. Each pool thread runs
 * its task and then calls finishDownload, which fills free slots with tryDownload. A ready task
 * with a higher priority than the running head makes that head cancel internally, and it returns
 * to the ready queue once its download returns.
 */
package com.yy.mobile.http.download

import android.text.TextUtils
import logging.Logger.info
import logging.Logger.infof
import logging.Logger.warn
import com.yy.mobile.http.OkhttpClientMgr
import davinci.DefaultDavinciService
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.PriorityQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal class PriorityDownloadDispatcher(private var mMaxRunningTask: Int) : IDispatcher {
    /**
     * Canceled entries stay here until tryDownload polls and drops them.
     */
    private val mReadyDownloaders: PriorityQueue<Downloader?>
    private val mRunningDownloaders: PriorityQueue<Downloader?>
    private val mHttpClient: OkHttpClient
    private var executorService: ExecutorService? = null

    @Synchronized
    private fun addDownloadTask(downloader: Downloader?) {
        // The URL check runs first. A request for a URL that is already queued or running and not
        // canceled is refused, even if its save file differs; the throw reaches its subscriber as
        // onError.
        if (checkExistSameTask(downloader!!.url)) {
            warn(TAG, "Warning! Task " + downloader.url + " is Downloading, This request will be ignore! ")
            throw IllegalStateException("Task " + downloader.url + " is Downloading")
        }
        if (checkExistSaveSameFileTask(downloader)) {
            throw IllegalArgumentException(" Difference Url but SaveFile is same, Path: " + downloader.saveFile.absolutePath)
        }
        // performDownload comes before the add, but the worker's finishDownload needs this same
        // monitor, so its remove cannot run before the add.
        if (mRunningDownloaders.size < mMaxRunningTask) {
            performDownload(downloader)
            mRunningDownloaders.add(downloader)
        } else {
            info(TAG, "Add waiting list! Task: " + downloader.saveFile.name)
            mReadyDownloaders.add(downloader)
            // The new task may outrank the running head, which is then displaced.
            tryCancelLowerPriorityRunningTask()
        }
    }

    @Synchronized
    private fun checkExistSameTask(url: String?): Boolean {
        for (downloader in mReadyDownloaders) {
            if (url == downloader!!.url && !downloader.isCanceled) {
                return true
            }
        }
        for (downloader in mRunningDownloaders) {
            if (url == downloader!!.url && !downloader.isCanceled) {
                return true
            }
        }
        return false
    }

    /**
     * Only called with the monitor held by addDownloadTask. Files match by pathname, so two
     * spellings of one location do not match.
     */
    private fun checkExistSaveSameFileTask(downloader: Downloader?): Boolean {
        for (downloader1 in mReadyDownloaders) {
            if (downloader!!.saveFile == downloader1!!.saveFile && !downloader1.isCanceled) {
                return true
            }
        }
        for (downloader1 in mRunningDownloaders) {
            if (downloader!!.saveFile == downloader1!!.saveFile && !downloader1.isCanceled) {
                return true
            }
        }
        return false
    }

    @Synchronized
    private fun executorService(): ExecutorService {
        if (executorService == null) {
            // With zero core threads and a SynchronousQueue, each submitted task gets an idle or
            // new thread at once, and idle threads end after 60 seconds. How many run at once is
            // bounded by the queues, not by the pool.
            executorService = ThreadPoolExecutor(0, Int.MAX_VALUE, 60, TimeUnit.SECONDS,
                    SynchronousQueue(), DefaultDavinciService.threadFactory("Download Dispatcher", false))
        }
        return executorService!!
    }

    @Synchronized
    private fun finishDownload(downloader: Downloader?) {
        val remove = mRunningDownloaders.remove(downloader)
        // A task displaced by tryCancelLowerPriorityRunningTask comes back with this flag set.
        // With one slot, A (priority 1) running and B (5) ready, A is displaced, is re-queued
        // here, and tryDownload then starts the ready head.
        if (downloader!!.cancelInside) {
            downloader.cancelInside = false
            mReadyDownloaders.add(downloader)
            info(TAG, "Canceled Downloader: $downloader, reAdd ready Queue")
        } else {
            info(TAG, "Finish Download: " + downloader.saveFile.name + " Remove " + remove)
        }
        tryDownload()
        // Runs after the refill, so the new running head is compared with what still waits.
        tryCancelLowerPriorityRunningTask()
    }

    private fun performDownload(downloader: Downloader?) {
        info(TAG, "Perform Download! Task: $downloader")
        // Clears the flag left from an earlier displacement, so this run is not re-queued by
        // finishDownload when it ends.
        downloader!!.cancelInside = false
        executorService().submit {
            downloader.download()
            finishDownload(downloader)
        }
    }

    /**
     * Callers hold the monitor. If the running head has priority 3 and the ready head 5, the
     * running head gets cancelInside. Equal priorities, or an already canceled head, change
     * nothing.
     */
    private fun tryCancelLowerPriorityRunningTask() {
        val nextReadyDownloader = mReadyDownloaders.peek()
        val nowRunningDownloader = mRunningDownloaders.peek()
        info(TAG, "CancelLowerPriorityRunningTask: " + (nextReadyDownloader?.priority ?: "null") + " -> " + if (nowRunningDownloader?.priority != null) nowRunningDownloader.priority else "null")
        if (nextReadyDownloader != null && nowRunningDownloader != null && nowRunningDownloader.priority < nextReadyDownloader.priority && !nowRunningDownloader.isCanceled) {
            nowRunningDownloader.cancelInside()
            info(TAG, "Cancel Inside: $nowRunningDownloader")
        }
    }

    init {
        // The ready comparator reverses Downloader.compareTo and the running one keeps it. So the
        // ready head is the task compareTo ranks highest, and the running head is the one it ranks
        // lowest.
        mReadyDownloaders = PriorityQueue(8, Comparator { o1: Downloader?, o2: Downloader? -> o2!!.compareTo(o1!!) })
        // PriorityQueue rejects an initial capacity below 1, so mMaxRunningTask must be at least 1
        // here.
        mRunningDownloaders = PriorityQueue(mMaxRunningTask, Comparator { o1: Downloader?, o2: Downloader? -> o1!!.compareTo(o2!!) })
        mHttpClient = OkhttpClientMgr.getIns().getOkHttpClient(5)
        mHttpClient.dispatcher().maxRequests = mMaxRunningTask
        infof(TAG, "init Max Downloading Count: %s", mMaxRunningTask)
    }

    @Synchronized
    private fun tryDownload() {
        // Starts ready tasks that have not been canceled until the free slots are filled.
        while (mRunningDownloaders.size < mMaxRunningTask) {
            if (!mReadyDownloaders.isEmpty()) {
                val nextTask = mReadyDownloaders.poll()
                // A canceled task is dropped without taking a slot.
                if (nextTask!!.isCanceled) {
                    info(TAG, "Had been Canceled! url:" + nextTask.saveFile.absolutePath)
                    continue
                }
                performDownload(nextTask)
                mRunningDownloaders.add(nextTask)
            } else {
                break
            }
        }
    }

    /**
     * Callers hold the monitor. If several live tasks share the URL, the last one iterated wins.
     * It is removed and re-added because a PriorityQueue does not reorder an element changed in
     * place. An unchanged priority returns false.
     */
    private fun updateDownloadTaskPriority(url: String?, priority: Int, queue: PriorityQueue<Downloader?>): Boolean {
        var downloader: Downloader? = null
        for (d in queue) {
            if (url == d!!.url && !d.isCanceled) {
                downloader = d
            }
        }
        if (downloader != null && downloader.priority != priority) {
            queue.remove(downloader)
            info(TAG, "Update " + downloader.saveFile + " priority " + downloader.priority + " -> " + priority)
            downloader.priority = priority
            queue.add(downloader)
            return true
        }
        return false
    }

    @Synchronized
    override fun changeDownloadTaskPriority(url: String, priority: Int): Boolean {
        if (!updateDownloadTaskPriority(url, priority, mReadyDownloaders)
                && !updateDownloadTaskPriority(url, priority, mRunningDownloaders)) {
            info(TAG, "Changed Priority Failed! Not Found Url: $url")
            return false
        }
        // A raised ready task or a lowered running task may now force displacement.
        tryCancelLowerPriorityRunningTask()
        return true
    }

    override fun download(url: String, savePath: String, priority: Int): Observable<FileInfo> {
        // The block runs on every subscription, so a second subscription builds a second
        // Downloader for the same URL, and the duplicate-URL check refuses it while the first is
        // live.
        return Observable.create { emitter: ObservableEmitter<FileInfo> ->
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
                throw IllegalArgumentException("Url or savePath is Illegal!")
            }
            addDownloadTask(Downloader(url, savePath, emitter, priority))
        }
    }

    override fun setMaxDownloadCount(maxDownloadCount: Int) {
        mMaxRunningTask = maxDownloadCount
        infof(TAG, "set Max Downloading Count: %s", mMaxRunningTask)
        // Starts ready tasks now. Raising the limit from 2 to 5 fills every free slot that has a
        // ready task. Lowering it stops nothing already running.
        tryDownload()
        mHttpClient.dispatcher().maxRequests = mMaxRunningTask
    }

    companion object {
        val TAG = "Downloader-Dispatcher"
    }
}
