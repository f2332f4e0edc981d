package com.dralavo.templatemaker.download

import android.os.Environment
import android.text.TextUtils
import com.dralavo.arch.observable.BaseObservableOnSubscribe
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.HashUtil
import com.dralavo.log.Logger2
import com.dralavo.storage.downloader.DownloadListener
import com.dralavo.storage.downloader.DownloadResult
import com.dralavo.storage.downloader.FileDownloader
import com.dralavo.storage.downloader.MultiDownloadResult
import com.dralavo.storage.downloader.RequestException
import com.dralavo.storage.downloader.util.RxUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import component.ComponentTask
import component.ComponentListener
import kotlin.Pair
import tv.athena.annotation.ServiceRegister

/**
 * 组件下载类
 */
@ServiceRegister(serviceInterface = ComponentDownloadService::class)
class ComponentDownloadServiceImpl : ComponentDownloadService {
    /**
     * 磁盘下载缓存路径
     */
    private var downloadRootPath: String? = null

    /**
     * Task id -> Disposable
     */
    private val disposables = Collections.synchronizedMap(HashMap<String, Disposable>())

    // 监听下载任务变化
    private val listeners = Collections.synchronizedList(ArrayList<ComponentListener<ComponentTask<*>>>())

    /**
     * 将任务分为本地已存在的文件和待下载的文件
     */
    private class ExistingFileObservable(
        private val tasks: List<ComponentTask<*>>
    ) : BaseObservableOnSubscribe<Pair<List<ComponentTask<*>>, List<ComponentTask<*>>>>() {

        override fun subscribe(emitter: BaseObservableOnSubscribe.Emitter<Pair<List<ComponentTask<*>>, List<ComponentTask<*>>>>?) {
            val downloadedFile: MutableList<ComponentTask<*>> = ArrayList()
            val unDownloadFile: MutableList<ComponentTask<*>> = ArrayList()

            for (task in tasks) {
                val file = File(task.getPath())

                if (file.isFile && file.exists()) {
                    // 文件已存在，直接标记为完成
                    task.setStatus(1)
                    task.setProgress(1F)
                    downloadedFile.add(task)
                } else {
                    unDownloadFile.add(task)
                }
            }

            // Emits exactly one pair. Tasks found on disk already have status 1 and progress 1.
            emitter?.onNext(Pair(downloadedFile, unDownloadFile))
            emitter?.onComplete()
        }
    }

    /**
     * 多文件下载监听类
     */
    private class MultiDownloadCallback(
        private val listener: ComponentListener<List<ComponentTask<*>>>,
        private val downloadTag: String,
        private val pairs: Pair<List<ComponentTask<*>>, List<ComponentTask<*>>>,
        private val outer: ComponentDownloadServiceImpl
    ) : DownloadListener<MultiDownloadResult> {

        override fun onSuccess(tag: Any?, result: MultiDownloadResult?) {
            // The tag's entry is removed before the listener runs, so the listener sees the tag as
            // not downloading and can start it again.
            outer.cancelDownload(downloadTag)
            result?.apply {
                successList?.apply {
                    for (pair in this) {
                        val task = pairs.second.find { it.getUrl() == pair.url && it.getPath() == pair.path }
                        // pairs.first is the ArrayList built in ExistingFileObservable, so the
                        // cast to MutableList holds. Results whose url and path match no pending
                        // task are dropped.
                        task?.apply {
                            setStatus(1)
                            (pairs.first as MutableList<ComponentTask<*>>).add(task)
                        }
                    }
                }
            }

            // pairs.first now holds the files found on disk plus the matched completed downloads.
            listener.onSuccess(downloadTag, pairs.first)
        }

        override fun onFailure(tag: Any?, result: MultiDownloadResult?) {
            outer.cancelDownload(downloadTag)

            result?.apply {
                successList?.apply {
                    for (pair in this) {
                        val task = pairs.second.find { it.getUrl() == pair.url && it.getPath() == pair.path }
                        task?.apply {
                            setStatus(1)
                            (pairs.first as MutableList<ComponentTask<*>>).add(task)
                        }
                    }
                }
            }

            // Falls back to RequestException(-10008) when there are no failed results or the first
            // one carries no error, so the listener never gets a null error.
            val err = if ((result?.failList?.size ?: 0) > 0) result?.failList?.get(0)?.errorInfo ?: RequestException(-10008, "download error") else null
                ?: RequestException(-10008, "download error")
            listener.onFailure(downloadTag, pairs.first, err)
        }

        override fun onLoading(tag: Any?, result: MultiDownloadResult) {
            super.onLoading(tag, result)
            Logger2.debug("TmpBgViewModel", "onLoading:progress=" + result.progress)
            // Progress covers only the files being fetched (pairs.second), not those already on
            // disk.
            listener.onLoading(downloadTag, pairs.second, result.progress)
        }
    }

    override fun startTask(taskList: List<ComponentTask<*>>, multiComponentListener: ComponentListener<List<ComponentTask<*>>>): String {
        if (taskList.isNotEmpty()) {
            val builder = StringBuilder()
            for (task in taskList) {
                builder.append(task.getPath())
            }

            // The tag is the hash of all paths joined in order, so the same path list in the same
            // order always yields the same tag, which keys the disposables map.
            val t = HashUtil.hash(builder.toString())

            Observable.create(createExistingFileObservable(taskList))
                .compose(RxUtil.applySchedulers<Pair<List<ComponentTask<*>>, List<ComponentTask<*>>>>())
                .subscribe(object : Observer<Pair<List<ComponentTask<*>>, List<ComponentTask<*>>>> {
                    override fun onSubscribe(d: Disposable) {
                        // The disposable is registered before any download starts, so
                        // isDownloading(t) is true from here until success, failure or cancel
                        // removes the entry.
                        addDisposable(t, d)
                        multiComponentListener.onStart(t, taskList)
                    }

                    override fun onNext(pairBaseDownloadTask: Pair<List<ComponentTask<*>>, List<ComponentTask<*>>>) {
                        if (pairBaseDownloadTask.second.isEmpty()) {
                            // When every file already exists, the tag is cleared before success is
                            // reported.
                            cancelDownload(t)
                            multiComponentListener.onSuccess(t, pairBaseDownloadTask.first)
                        } else {
                            downloadFiles(t, multiComponentListener, pairBaseDownloadTask)
                        }
                    }

                    override fun onError(e: Throwable) {
                        cancelDownload(t)
                        multiComponentListener.onFailure(t, taskList, e)
                    }

                    override fun onComplete() {
                    }
                })

            return t
        } else {
            // An empty list starts nothing and reports failure with an empty tag.
            multiComponentListener.onFailure("", taskList, RequestException(-10008, "list is null"))
            return ""
        }
    }

    private fun downloadFiles(s: String, listener: ComponentListener<List<ComponentTask<*>>>, pair: Pair<List<ComponentTask<*>>, List<ComponentTask<*>>>) {
        val urls = ArrayList<String>()
        val paths = ArrayList<String>()

        for (task in pair.second) {
            urls.add(task.getUrl().orEmpty())
            paths.add(task.getPath().orEmpty())
        }

        FileDownloader.downloadAll(s, urls, paths, MultiDownloadCallback(listener, s, pair, this))
    }

    private fun createExistingFileObservable(list: List<ComponentTask<*>>): BaseObservableOnSubscribe<Pair<List<ComponentTask<*>>, List<ComponentTask<*>>>> {
        return ExistingFileObservable(list)
    }

    override fun unRegister(componentListener: ComponentListener<ComponentTask<*>>) {
        // contains and remove must run as one step, and the synchronized list locks only single
        // calls.
        synchronized(listeners) {
            if (listeners.contains(componentListener)) {
                listeners.remove(componentListener)
            }
        }
    }

    override fun register(componentListener: ComponentListener<ComponentTask<*>>) {
        // The check and the add are held under one lock, so a listener is never added twice.
        synchronized(listeners) {
            if (!listeners.contains(componentListener)) {
                listeners.add(componentListener)
            }
        }
    }

    override fun startTask(task: ComponentTask<*>): String {
        val t: String = HashUtil.hash(task.getPath())
        val file = File(task.getPath())

        if (file.isFile && file.exists()) {
            // 文件已存在，直接标记为完成
            task.setStatus(1)
            task.setProgress(1F)
            notifySuccess(t, task)
        } else {
            // The same path is already in flight under this tag, so no second download starts.
            // This task is only marked 0, and results reach registered listeners only.
            if (isDownloading(t)) {
                task.setStatus(0)
            } else {
                FileDownloader.download(t, task.getUrl(), task.getPath(), object : DownloadListener<DownloadResult<*>> {
                    override fun onSuccess(tag: Any?, result: DownloadResult<*>?) {
                        cancelDownload(t)
                        result?.apply {
                            task.setStatus(status)
                            task.setProgress(1F)
                            notifySuccess(t, task)
                        }
                    }

                    override fun onFailure(tag: Any?, result: DownloadResult<*>?) {
                        cancelDownload(t)
                        result?.apply {
                            task.setStatus(status)
                            notifyFailure(t, task, error)
                        }
                    }

                    override fun onLoading(tag: Any?, result: DownloadResult<*>?) {
                        super.onLoading(tag, result)
                        result?.apply {
                            task.setStatus(status)
                            // Guards division by zero. For example, 512 of 2048 bytes gives 0.25.
                            if (total != 0L) {
                                task.setProgress(current * 1F / total)
                            }
                            notifyLoading(t, task, task.getProgress())
                        }
                    }

                    override fun onSubscribe(tag: Any?, d: Disposable) {
                        super.onSubscribe(tag, d)
                        // Registering under t makes isDownloading(t) true, which blocks duplicate
                        // downloads of the same path.
                        addDisposable(t, d)
                        task.setStatus(0)
                        notifyStart(t, task)
                    }
                })
            }
        }

        return t
    }

    override fun setDefaultSaveRootPath(path: String?) {
        downloadRootPath = path
    }

    override fun getDefaultSaveRootPath(): String? {
        // Precedence is the explicitly set path, then the external cache dir, then the system
        // download cache directory.
        return if (!TextUtils.isEmpty(downloadRootPath))
            downloadRootPath
        else
            if (RuntimeContext.getContext().externalCacheDir == null)
                Environment.getDownloadCacheDirectory().absolutePath
            else
                RuntimeContext.getContext().externalCacheDir?.absolutePath
    }

    override fun createPath(timestamp: Long, type: String, url: String): String {
        // For example, root "/c", type "bg", timestamp 100 and url "x/a.png?v=1" give
        // "/c/bg_100_<hash of url>.png".
        return getDefaultSaveRootPath() + File.separator + type + "_" + timestamp + "_" + HashUtil.hash(url) + getFileExtension(url)
    }

    private fun getFileExtension(url: String): String {
        var ext = ""
        val path = url.substringBefore("?").substringBefore("#")
        val extStart = path.lastIndexOf(".")

        if (extStart != -1 && extStart > path.lastIndexOf("/")) {
            // For example, "x/a.mp4?t=1" gives ".mp4". With no dot in the last path segment the result is "".
            ext = path.substring(extStart)

            if (!TextUtils.isEmpty(ext)) {
                if (ext.indexOf("?") != -1) {
                    ext = ext.substring(0, ext.indexOf("?"))
                }
            }
        }

        return ext
    }

    override fun cancelAllTask() {
        synchronized(disposables) {
            // Entries are disposed while iterating and cleared once afterwards, because removing
            // inside the loop would modify the map during iteration.
            for (pair in disposables) {
                disposeTask(pair.key)
            }
            disposables.clear()
        }
    }

    override fun cancel(downloadTag: String) {
        if (isDownloading(downloadTag)) {
            cancelDownload(downloadTag)
        }
    }

    private fun addDisposable(s: String, d: Disposable) {
        synchronized(disposables) {
            disposables[s] = d
        }
    }

    private fun cancelDownload(t: String) {
        synchronized(disposables) {
            // Dispose before removing, because disposeTask looks the disposable up in the map.
            disposeTask(t)
            disposables.remove(t)
        }
    }

    private fun disposeTask(t: String) {
        // The downloader is cancelled even when no disposable is registered for the tag.
        FileDownloader.cancel(t)
        if (disposables.containsKey(t)) {
            val disposable = disposables[t]
            if (disposable != null && !disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    override fun isDownloading(downloadTag: String): Boolean {
        synchronized(disposables) {
            return disposables.contains(downloadTag)
        }
    }

    private fun notifyStart(t: Any?, task: ComponentTask<*>?) {
        synchronized(listeners) {
            // Iterating a synchronized list requires holding its lock. Listener callbacks run
            // while this lock is held.
            for (listener in listeners) {
                listener.onStart(t, task)
            }
        }
    }

    fun notifyFailure(t: Any?, task: ComponentTask<*>?, err: Throwable?) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onFailure(t, task, err)
            }
        }
    }

    fun notifyLoading(t: Any?, task: ComponentTask<*>?, progress: Float) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onLoading(t, task, progress)
            }
        }
    }

    fun notifySuccess(t: Any?, task: ComponentTask<*>?) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onSuccess(t, task)
            }
        }
    }

}
