/*
 * Downloads files to local paths and reports their progress, with each download keyed by a hash of
 * its target path or paths. A single task goes straight to Downloader, and its events go out to
 * every registered ProDownloadListener. A list of tasks is first split, in an Rx pipeline, into
 * files already on disk and files still to fetch; only the second group goes to
 * Downloader.downloadMulti, and results are reported to the caller's listener alone.
 * mCurDisposableMap is the shared state: a tag enters when a download subscribes and leaves on
 * success, failure or cancel, and isDownloading reads it so the same tag is not started twice.
 * createPath builds local file paths from an id, a type and a url.
 */
package com.ai.material.pro.ui.panel.download

import android.os.Environment
import android.text.TextUtils
import com.dralavo.arch.observable.ObservableOnSubscribeEx
import com.dralavo.commonutil.util.HashUtil
import com.dralavo.storage.downloader.DownloadInfo
import com.dralavo.storage.downloader.DownloadListener
import com.dralavo.storage.downloader.Downloader
import com.dralavo.storage.downloader.MultiDownloadResult
import com.dralavo.storage.downloader.RequestException
import com.dralavo.storage.downloader.util.RxUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.ArrayList
import java.util.Collections
import log.Logger
import tv.athena.util.RuntimeInfo

object ProDownloadService {

    private const val TAG = "ProDownloadService"

    /**
     * Maps a task tag to the Disposable of its running download, and isDownloading treats a
     * present key as in progress. Every access locks the map itself, the same monitor
     * Collections.synchronizedMap uses internally, so compound steps such as cancel-then-remove
     * happen atomically.
     */
    private val mCurDisposableMap: MutableMap<String, Disposable> = Collections.synchronizedMap(HashMap())

    /**
     * Returns the tag at once in every branch, so callers learn the outcome from registered
     * listeners, not from the return value. The tag depends only on the path, so two tasks with
     * different urls but the same path share one tag.
     */
    fun startTask(
        task: BaseDownloadTask<*>
    ): String {
        val taskTag = HashUtil.hash(task.path)
        val file = File(task.path)
        // A file already at the path counts as done: success is reported synchronously on the
        // calling thread and no download starts.
        if (file.isFile && file.exists()) {
            task.status = 1
            task.progress = 1f
            onCallSuccess(taskTag, task)
            return taskTag
        }
        // The tag is already in the map, so this path is being fetched. This task is marked in
        // progress but starts nothing, and later events carry the task object that began the
        // download, not this one.
        if (isDownloading(taskTag)) {
            task.status = 0
            return taskTag
        }
        Downloader.download(
            taskTag,
            task.url,
            task.path,
            object : DownloadListener<DownloadInfo<*>> {
                override fun onSubscribe(key: Any?, d: Disposable) {
                    super.onSubscribe(key, d)
                    // From here isDownloading is true for this tag until success, failure or
                    // cancel removes it.
                    addDisposableToMap(taskTag, d)
                    task.status = 0
                    onCallStart(taskTag, task)
                }

                override fun onSuccess(key: Any?, result: DownloadInfo<*>?) {
                    // The tag leaves the map before listeners run, so a listener that calls
                    // startTask again for the same path sees isDownloading as false.
                    removeDisposableFromMap(taskTag)
                    // A null result ends the download silently: the tag is freed but no listener
                    // is told.
                    if (result != null) {
                        task.status = 1
                        task.progress = 1F
                        onCallSuccess(taskTag, task)
                    }
                }

                override fun onFailure(
                    key: Any?,
                    result: DownloadInfo<*>?
                ) {
                    removeDisposableFromMap(taskTag)
                    if (result != null) {
                        // Status 2 marks failure; progress stays at its last reported value.
                        task.status = 2
                        onCallFailure(taskTag, task, result.errorInfo)
                    }
                }

                override fun onLoading(
                    key: Any?,
                    result: DownloadInfo<*>?
                ) {
                    super.onLoading(key, result)
                    if (result != null) {
                        task.status = 0
                        // A zero total keeps the previous progress instead of dividing by zero;
                        // otherwise, for example, current 250 of total 1000 gives 0.25.
                        if (result.total != 0L)
                            task.progress = result.current * 1f / result.total
                        onCallLoading(taskTag, task, task.progress)
                    }
                }
            }
        )
        return taskTag
    }

    /**
     * Results go only to multiComponentListener; the registered global listeners hear nothing
     * about list downloads.
     */
    fun startTask(
        taskList: List<BaseDownloadTask<*>>,
        multiComponentListener: ProDownloadListener<List<BaseDownloadTask<*>>>
    ): String {
        if (taskList.size > 0) {
            val sb = StringBuilder()
            for (task in taskList) {
                sb.append(task.path)
            }
            // The tag hashes the paths concatenated in list order, so the same tasks in another
            // order get a different tag.
            val multiTaskTag = HashUtil.hash(sb.toString())
            // The split into local and remote tasks runs inside the Rx source, on whatever
            // schedulers RxUtil.applySchedulers sets.
            Observable.create(
                observableOnSubscribeExMulti(
                    taskList
                )
            )
                .compose(RxUtil.applySchedulers())
                .subscribe(object : Observer<Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>> {
                    // An error in the split step reports the whole input list as failed.
                    override fun onError(e: Throwable) {
                        removeDisposableFromMap(multiTaskTag)
                        multiComponentListener.onFailure(multiTaskTag, taskList, e)
                    }

                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        // The Rx subscription holds the map entry for the whole batch, so cancel
                        // on the batch tag disposes it and calls Downloader.cancel with that same
                        // tag.
                        addDisposableToMap(multiTaskTag, d)
                        multiComponentListener.onStart(multiTaskTag, taskList)
                    }

                    override fun onNext(
                        pairBaseDownloadTask: Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>
                    ) {
                        // Nothing is left to fetch because every task was on disk, so success is
                        // reported with the local list and the batch tag is freed.
                        if (pairBaseDownloadTask.second.size == 0) {
                            removeDisposableFromMap(multiTaskTag)
                            multiComponentListener.onSuccess(multiTaskTag, pairBaseDownloadTask.first)
                        } else {
                            downloaderMultiTask(multiTaskTag, multiComponentListener, pairBaseDownloadTask)
                        }
                    }
                })
            return multiTaskTag
        }
        // An empty list fails at once with an empty tag, which never enters the map.
        multiComponentListener.onFailure("", taskList, RequestException(-10008, "list is null"))
        return ""
    }

    /**
     * Downloads the second list of the pair and merges the tasks that finish into the first list,
     * so listeners get on-disk and newly downloaded successes together.
     */
    private fun downloaderMultiTask(
        multiTaskTag: String,
        componentListener: ProDownloadListener<List<BaseDownloadTask<*>>>,
        pairBaseDownloadTask: Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>
    ) {
        // The url and path lists stay index-aligned with pairBaseDownloadTask.second.
        val listRealUrl: MutableList<String> = ArrayList()
        val listPath: MutableList<String> = ArrayList()
        for (baseDownloadTask in pairBaseDownloadTask.second) {
            listRealUrl.add(baseDownloadTask.url)
            listPath.add(baseDownloadTask.path)
        }
        Downloader.downloadMulti(
            multiTaskTag,
            listRealUrl,
            listPath,
            object : DownloadListener<MultiDownloadResult> {
                override fun onSuccess(key: Any?, result: MultiDownloadResult?) {
                    removeDisposableFromMap(multiTaskTag)
                    // Each reported success is matched back to a task by both url and path, and
                    // the first match wins. For example, with A on disk and B and C both fetched,
                    // listeners receive [A, B, C].
                    if (result?.successList != null) {
                        for (d in result.successList!!) {
                            for (baseDownloadTask in pairBaseDownloadTask.second) {
                                if (baseDownloadTask.url == d.url &&
                                    baseDownloadTask.path == d.path
                                ) {
                                    baseDownloadTask.status = 1
                                    pairBaseDownloadTask.first.add(baseDownloadTask)
                                    break
                                }
                            }
                        }
                    }
                    componentListener.onSuccess(multiTaskTag, pairBaseDownloadTask.first)
                }

                override fun onFailure(key: Any?, result: MultiDownloadResult?) {
                    removeDisposableFromMap(multiTaskTag)
                    // Partial successes are still merged, so the failure callback receives the
                    // tasks that did finish. For example, with A on disk, B done and C failed, it
                    // reports [A, B].
                    if (result?.successList != null) {
                        for (d in result.successList!!) {
                            for (baseDownloadTask in pairBaseDownloadTask.second) {
                                if (baseDownloadTask.url == d.url &&
                                    baseDownloadTask.path == d.path
                                ) {
                                    baseDownloadTask.status = 1
                                    pairBaseDownloadTask.first.add(baseDownloadTask)
                                    break
                                }
                            }
                        }
                    }
                    var errorThrowable: Throwable? = null
                    // Only the first failed entry's error is passed on. If there is no failed
                    // entry, or that entry has no error, a generic RequestException takes its
                    // place.
                    val errorTaskCount = result?.failList?.size ?: 0
                    if (errorTaskCount > 0) {
                        errorThrowable = result?.failList?.get(0)?.errorInfo
                    }
                    if (errorThrowable == null) {
                        errorThrowable = RequestException(-10008, "download error")
                    }
                    componentListener.onFailure(multiTaskTag, pairBaseDownloadTask.first, errorThrowable)
                }

                override fun onLoading(key: Any?, result: MultiDownloadResult) {
                    super.onLoading(key, result)
                    Logger.debug(TAG, "onLoading:progress=${result.progress}")
                    // Progress is the batch figure from MultiDownloadResult, paired with the list
                    // being fetched; the per-task progress fields are not updated here.
                    componentListener.onLoading(multiTaskTag, pairBaseDownloadTask.second, result.progress)
                }

            })
    }

    /**
     * 按本地文件是否已存在拆分任务：first 为本地已存在，second 为需要下载
     */
    private fun observableOnSubscribeExMulti(
        taskList: List<BaseDownloadTask<*>>
    ): ObservableOnSubscribeEx<Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>> {
        return object : ObservableOnSubscribeEx<Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>>() {
            override fun subscribe(
                downloadTaskEmitter: ObservableOnSubscribeEx.Emitter<Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>>?
            ) {
                val localSuccessList: MutableList<BaseDownloadTask<*>> =
                    ArrayList()
                val realDownloaderList: MutableList<BaseDownloadTask<*>> =
                    ArrayList()
                for (task in taskList) {
                    val file = File(task.path)
                    if (file.isFile && file.exists()) {
                        task.status = 1
                        task.progress = 1f
                        localSuccessList.add(task)
                    } else {
                        realDownloaderList.add(task)
                    }
                }
                // Exactly one pair is emitted, followed by completion, and both lists keep the
                // input order. With a null emitter nothing is emitted.
                downloadTaskEmitter?.onNext(Pair(localSuccessList, realDownloaderList))
                downloadTaskEmitter?.onComplete()
            }
        }
    }

    /**
     * Stores the subscription under the tag, replacing any earlier one without disposing it.
     */
    private fun addDisposableToMap(
        taskTag: String,
        disposable: Disposable
    ) {
        synchronized(mCurDisposableMap)
        {
            mCurDisposableMap[taskTag] = disposable
        }
    }

    /**
     * Cancels the tag in Downloader, disposes its subscription and drops the entry, all under the
     * map lock, so isDownloading never sees a half-removed tag.
     */
    private fun removeDisposableFromMap(
        taskTag: String
    ) {
        synchronized(mCurDisposableMap)
        {
            removeDisposableFromMapInternal(taskTag)
            mCurDisposableMap.remove(taskTag)
        }
    }

    /**
     * Leaves the entry in place for the caller to remove, which lets cancelAllTask clear the map
     * once instead of removing while it iterates. Downloader.cancel runs even for tags that are
     * not in the map.
     */
    private fun removeDisposableFromMapInternal(
        taskTag: String
    ) {
        Downloader.cancel(taskTag)
        if (mCurDisposableMap.containsKey(taskTag)) {
            val disposable = mCurDisposableMap[taskTag]
            if (disposable != null && !disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    /**
     * 取消下载的文件
     */
    fun cancel(downloadTag: String) {
        // Unknown tags are ignored, so Downloader.cancel is never reached for them through this
        // method.
        if (isDownloading(downloadTag)) {
            removeDisposableFromMap(downloadTag)
        }
    }

    /**
     * 取消所有下载的文件
     */
    fun cancelAllTask() {
        // Iterating a synchronized map's entries requires holding its lock. Entries go only
        // through the clear after the loop, which avoids a ConcurrentModificationException.
        synchronized(mCurDisposableMap)
        {
            val iterator = mCurDisposableMap.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                removeDisposableFromMapInternal(entry.key)
            }
            mCurDisposableMap.clear()
        }
    }

    /**
     * When this is null or empty, getDefaultSaveRootPath falls back to the cache directories.
     */
    private var DEFAULT_SAVE_ROOT_PATH: String? = null

    fun setDefaultSaveRootPath(rootPath: String?) {
        DEFAULT_SAVE_ROOT_PATH = rootPath
    }

    /**
     * Order of choice: a non-empty configured root, then the app's internal cache directory when
     * there is no external cache, then the external cache directory.
     */
    fun getDefaultSaveRootPath(): String? =
        if (!TextUtils.isEmpty(DEFAULT_SAVE_ROOT_PATH))
            DEFAULT_SAVE_ROOT_PATH
        else if (RuntimeInfo.getAppContext().externalCacheDir == null)
            RuntimeInfo.getAppContext().cacheDir.absolutePath
        else
            RuntimeInfo.getAppContext().externalCacheDir?.absolutePath

    /**
     * 取 url 路径最后一段中最后一个 "." 起、"?" 之前的部分作为后缀
     */
    private fun getFileSuffix(url: String): String {
        val urlPath = url.substringBefore("?")
        val lastPointIndex = urlPath.lastIndexOf(".")
        var fileSuffix = ""
        // The dot must come after the last slash to belong to the file name, so a url whose only
        // dot is in the host name gives an empty suffix.
        if (lastPointIndex > urlPath.lastIndexOf("/")) {
            // The index comes from urlPath but is applied to the full url. This works because
            // urlPath is a prefix of url, and the query is trimmed again below; for example,
            // ".ttf?x=1" becomes ".ttf".
            val suffixTemp = url.substring(lastPointIndex)
            if (!TextUtils.isEmpty(suffixTemp)) {
                fileSuffix = if (suffixTemp.indexOf("?") != -1) {
                    suffixTemp.substring(0, suffixTemp.indexOf("?"))
                } else {
                    suffixTemp
                }
            }
        }
        return fileSuffix
    }

    /**
     * 创建默认保存路径
     */
    fun createPath(matId: Long, type: String, url: String): String {
        // Builds root/type_matId_hash(url) plus the suffix; for example, id 42, type "font" and a
        // url ending in /b.ttf?x=1 give root + "/font_42_" + hash + ".ttf". The same id, type and
        // url always give the same path, so startTask's on-disk check can skip repeated downloads.
        return getDefaultSaveRootPath() + File.separator + type + "_" + matId + "_" + HashUtil.hash(url) + getFileSuffix(
            url
        )
    }

    /**
     * True from a download's onSubscribe until its tag is removed, for both single and batch tags.
     */
    fun isDownloading(downloadTag: String): Boolean {
        synchronized(mCurDisposableMap) {
            return mCurDisposableMap.containsKey(downloadTag)
        }
    }

    /**
     * Within this object, only single-task downloads notify these listeners.
     */
    private val allDownloadListenerList: MutableList<ProDownloadListener<BaseDownloadTask<*>>> =
        Collections.synchronizedList(ArrayList())

    fun register(componentListener: ProDownloadListener<BaseDownloadTask<*>>) {
        synchronized(allDownloadListenerList)
        {
            // Duplicates, judged by equals, are ignored, so a listener is called once per event
            // however often it registers.
            if (!allDownloadListenerList.contains(componentListener)) {
                allDownloadListenerList.add(componentListener)
            }
        }
    }

    fun unRegister(componentListener: ProDownloadListener<BaseDownloadTask<*>>) {
        synchronized(allDownloadListenerList)
        {
            if (allDownloadListenerList.contains(componentListener)) {
                allDownloadListenerList.remove(componentListener)
            }
        }
    }

    /**
     * Listeners run while the list lock is held. A callback that registers or unregisters on the
     * same thread changes the list during iteration, except in onCallSuccess, which iterates a copy.
     */
    private fun onCallStart(taskTag: Any?, task: BaseDownloadTask<*>?) {
        synchronized(allDownloadListenerList)
        {
            for (iterator in allDownloadListenerList) {
                iterator.onStart(taskTag, task)
            }
        }
    }

    fun onCallLoading(taskTag: Any?, task: BaseDownloadTask<*>?, progress: Float) {
        synchronized(allDownloadListenerList)
        {
            for (iterator in allDownloadListenerList) {
                iterator.onLoading(taskTag, task, progress)
            }
        }
    }

    fun onCallSuccess(taskTag: Any?, task: BaseDownloadTask<*>?) {
        synchronized(allDownloadListenerList)
        {
            for (iterator in ArrayList(allDownloadListenerList)) {
                iterator.onSuccess(taskTag, task)
            }
        }
    }

    fun onCallFailure(taskTag: Any?, task: BaseDownloadTask<*>?, error: Throwable?) {
        synchronized(allDownloadListenerList)
        {
            for (iterator in allDownloadListenerList) {
                iterator.onFailure(taskTag, task, error)
            }
        }
    }

}
