/*
 * Downloads files for tasks, one at a time or as a batch, and skips any task whose target file
 * already exists. A batch call hashes its paths into a tag, checks which files exist through an
 * observable, and passes only the missing ones to Downloader. Found and downloaded tasks are then
 * merged into one list for the caller's listener. Single tasks report to the globally registered
 * listeners instead. The map from tag to Disposable marks what is in progress: an entry is added
 * on subscribe and is cancelled, disposed and removed on each terminal callback. Both the map and
 * the listener list are locked with synchronized.
 */
package com.ai.material.pro.ui.panel.download

import android.os.Environment
import android.text.TextUtils
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.storage.downloader.RequestException
import f.p.a.e.SubscribeSource
import f.p.d.l.Md5Utils
import f.p.v.a.DownloadCallback
import f.p.v.a.DownloadResult
import f.p.v.a.Downloader
import f.p.v.a.TaskInfo
import f.p.v.a.k.SchedulerTransformer
import h.b.Observable
import h.b.Observer
import h.b.s0.Disposable
import s.a.g.b.Logger
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import kotlin.Pair
import tv.athena.annotation.ServiceRegister

/**
 *@path com.ai.material.pro.ui.panel.download.ProDownloadServiceImpl
 */
@ServiceRegister(serviceInterface = ProDownloadService::class)
class ProDownloadServiceImpl : ProDownloadService {

    companion object {
        /**
         * Used only as the log tag for batch progress messages.
         */
        const val TAG = "ComponentDownloadServic"
    }

    /**
     * 默认的根目录地址
     */
    private var DEFAULT_SAVE_ROOT_PATH: String? = null

    /**
     * saved all the disposables for the progress download.
     */
    private var mCurDisposableMap: MutableMap<String?, Disposable?> =
        Collections.synchronizedMap(HashMap<String?, Disposable?>())

    /**
     * 全局所有的注册的下载监听
     */
    private var allDownloadListenerList =
        Collections.synchronizedList(mutableListOf<ProDownloadListener<BaseDownloadTask<*>>>())

    /**
     * Once a tag is stored here, isDownloading reports it as running until removeDisposableFromMap
     * or cancelAllTask drops it; storing the same tag again replaces the earlier disposable.
     */
    private fun addDisposableToMap(tag: String, disposable: Disposable?) {
        synchronized(mCurDisposableMap) {
            mCurDisposableMap.put(tag, disposable)
        }
    }

    /**
     * 下载多个素材
     * @param multiDownLoadTag String
     * @param componentListener ProDownloadListener<MutableList<BaseDownloadTask<*>>>
     * @param pairBaseDownloadTask Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>
     */
    private fun downloaderMultiTask(
        multiDownLoadTag: String,
        componentListener: ProDownloadListener<MutableList<BaseDownloadTask<*>>>,
        pairBaseDownloadTask: Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>
    ) {
        // Both lists are filled in the same loop, so the url at index i belongs to the save path
        // at index i, which is how Downloader.download pairs them.
        val urlList: MutableList<String> = ArrayList()
        val savePathList: MutableList<String> = ArrayList()
        pairBaseDownloadTask.second.forEach {
            urlList.add(it.url)
            savePathList.add(it.path)
        }
        // The whole pending set is downloaded under the one batch tag, so cancel(tag) and
        // isDownloading(tag) act on the batch as a unit.
        Downloader.download(
            multiDownLoadTag,
            urlList,
            savePathList,
            object : DownloadCallback<DownloadResult> {
                override fun onFailure(tag: Any?, info: DownloadResult?) {
                    removeDisposableFromMap(multiDownLoadTag)
                    // Finished infos are matched back to pending tasks by both url and path; each
                    // match takes the reported status and is appended to the list of files that
                    // already existed, and pending tasks with no matching info are left out of
                    // what the listener receives.
                    info?.finishedInfos?.forEach { finishItem ->
                        pairBaseDownloadTask.second.find { it.url == finishItem.url && it.path == finishItem.path }
                            ?.let {
                                it.status = finishItem.status
                                pairBaseDownloadTask.first.add(it)
                            }
                    }
                    // The error passed on is the first info's error when the infos list is
                    // non-empty and that error is non-null; otherwise it is a RequestException
                    // with code -10008.
                    componentListener.onFailure(
                        multiDownLoadTag,
                        pairBaseDownloadTask.first,
                        if ((info?.infos?.size ?: 0) > 0) info?.infos?.get(0)?.error ?: RequestException(-10008, "download error") else RequestException(-10008, "download error")
                    )
                }

                override fun onSuccess(tag: Any?, info: DownloadResult?) {
                    removeDisposableFromMap(multiDownLoadTag)
                    // Same merge as on failure, so on success the listener gets the files that
                    // already existed followed by those the downloader reports as finished.
                    info?.finishedInfos?.forEach { finishItem ->
                        pairBaseDownloadTask.second.find { it.url == finishItem.url && it.path == finishItem.path }
                            ?.let {
                                it.status = finishItem.status
                                pairBaseDownloadTask.first.add(it)
                            }
                    }
                    componentListener.onSuccess(multiDownLoadTag, pairBaseDownloadTask.first)
                }

                override fun onLoading(tag: Any?, result: DownloadResult) {
                    super.onLoading(tag, result)
                    Logger.log(TAG, "onLoading:progress=${result.progress}")
                    // Progress is reported with the pending list only, not the merged list,
                    // together with the downloader's overall progress value.
                    componentListener.onLoading(
                        multiDownLoadTag,
                        pairBaseDownloadTask.second,
                        result.progress
                    )
                }
            }
        )
    }

    /**
     * 获取源文件的后缀
     * @param :String
     * @return :String?
     */
    private fun getFileSuffix(url: String): String? {
        var suffix = ""
        val name = url.substringBefore("?").substringAfterLast("/")
        if (name.lastIndexOf(".") != -1) {
            val after = name.substring(name.lastIndexOf("."))
            if (TextUtils.isEmpty(after).not()) {
                if (after.indexOf("?") != -1) {
                    suffix = after.substring(0, after.indexOf("?"))
                } else {
                    suffix = after
                }
            }
        }
        return suffix
    }

    /**
     * Does its work when subscribed and emits exactly one pair before completing: first holds
     * tasks whose file already exists, set to status 1 and progress 1, and second holds the rest,
     * both in input order.
     */
    private fun observableOnSubscribeExMulti(taskList: MutableList<BaseDownloadTask<*>>): SubscribeSource<Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>> {
        return object : SubscribeSource<Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>>() {
            override fun subscribe(e: SubscribeSource.Emitter<Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>>?) {
                val finishTaskList: MutableList<BaseDownloadTask<*>> = mutableListOf()
                val needDownloadTask: MutableList<BaseDownloadTask<*>> = mutableListOf()
                taskList.forEach { task ->
                    var file = File(task.path)
                    if (file.isFile && file.exists()) {
                        // already downloaded: mark as finished
                        task.status = 1
                        task.progress = 1f
                        finishTaskList.add(task)
                    } else {
                        needDownloadTask.add(task)
                    }
                }
                e?.onNext(Pair(finishTaskList, needDownloadTask))
                e?.onComplete()
            }
        }
    }

    /**
     * Each registered listener is called while the list lock is held.
     */
    private fun onCallStart(tag: Any?, task: BaseDownloadTask<*>) {
        synchronized(allDownloadListenerList) {
            allDownloadListenerList.forEach {
                it.onStart(tag, task)
            }
        }
    }

    /**
     * remove disposable from map
     */
    private fun removeDisposableFromMap(tag: String?) {
        // Cancel and dispose run while the entry is still present, and the removal follows under
        // the same lock, so isDownloading never sees a half-removed tag.
        synchronized(mCurDisposableMap) {
            removeDisposableFromMapInternal(tag)
            mCurDisposableMap.remove(tag)
        }
    }

    /**
     * cancel the download and dispose its disposable, keeping the map entry
     */
    private fun removeDisposableFromMapInternal(tag: String?) {
        // Downloader.cancel is called for the tag even when the map has no entry for it.
        Downloader.cancel(tag)
        if (mCurDisposableMap.containsKey(tag)) {
            mCurDisposableMap.get(tag)?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }
        }
    }

    override fun cancel(downloadTag: String) {
        // A tag that is not in the map is ignored, so cancelling a finished or unknown tag does
        // nothing.
        if (isDownloading(downloadTag)) {
            removeDisposableFromMap(downloadTag)
        }
    }

    override fun cancelAllTask() {
        synchronized(mCurDisposableMap) {
            // Each tag is cancelled and disposed while iterating, and the map is cleared once
            // after the loop instead of removing entries during iteration.
            mCurDisposableMap.forEach {
                removeDisposableFromMapInternal(it.key)
            }
            mCurDisposableMap.clear()
        }
    }

    override fun createPath(time: Long, type: String, url: String): String {
        // Example: root "/cache", type "img", time 5 and a url ending in ".png" give
        // "/cache/img_5_<md5 of url>.png"; the same url with a different time or type gives a
        // different path.
        return "${getDefaultSaveRootPath()}${File.separator}${type}_${time}_${Md5Utils.md5(url)}${
            getFileSuffix(
                url
            )
        }"
    }

    /**
     * 获取默认的根目录地址
     * @return :String?
     */
    override fun getDefaultSaveRootPath(): String? {
        // When no root was set, or it is empty, the external cache dir is used, falling back to
        // the internal cache dir; the result is not stored, so it is worked out again on each
        // call.
        if (TextUtils.isEmpty(DEFAULT_SAVE_ROOT_PATH)) {
            return if (RuntimeContext.getApplicationContext().externalCacheDir == null) {
                RuntimeContext.getApplicationContext().cacheDir.absolutePath
            } else {
                RuntimeContext.getApplicationContext().externalCacheDir?.absolutePath
            }
        }
        return DEFAULT_SAVE_ROOT_PATH
    }

    override fun isDownloading(downloadTag: String): Boolean {
        synchronized(mCurDisposableMap) {
            // True from the subscribe callback until a terminal callback, cancel or cancelAllTask
            // removes the entry.
            return mCurDisposableMap.containsKey(downloadTag)
        }
    }

    fun onCallFailure(tag: Any?, task: BaseDownloadTask<*>?, error: Throwable?) {
        synchronized(allDownloadListenerList) {
            // Iterates over a copy, so a listener may register or unregister from inside its
            // callback without disturbing this loop.
            allDownloadListenerList.toList().forEach {
                it.onFailure(tag, task, error)
            }
        }
    }

    fun onCallLoading(tag: Any?, task: BaseDownloadTask<*>?, progress: Float) {
        synchronized(allDownloadListenerList) {
            allDownloadListenerList.forEach {
                it.onLoading(tag, task, progress)
            }
        }
    }

    fun onCallSuccess(tag: Any?, task: BaseDownloadTask<*>?) {
        synchronized(allDownloadListenerList) {
            // Iterates over a copy for the same reason as onCallFailure.
            allDownloadListenerList.toList().forEach {
                it.onSuccess(tag, task)
            }
        }
    }

    /**
     * 注册下载组件监听
     */
    override fun register(componentListener: ProDownloadListener<BaseDownloadTask<*>>) {
        synchronized(allDownloadListenerList) {
            // A listener already present, by equals, is not added twice.
            if (allDownloadListenerList.contains(componentListener).not()) {
                allDownloadListenerList.add(componentListener)
            }
        }
    }

    override fun setDefaultSaveRootPath(path: String?) {
        DEFAULT_SAVE_ROOT_PATH = path
    }

    override fun startTask(
        taskList: MutableList<BaseDownloadTask<*>>,
        multiComponentListener: ProDownloadListener<MutableList<BaseDownloadTask<*>>>
    ): String {
        var multiDownLoadTag = ""
        if (taskList.size > 0) {
            val builder = StringBuilder()
            taskList.forEach {
                builder.append(it.path)
            }
            // Example: paths "/a" and "/b" give md5("/a/b"); the same paths in the same order give
            // the same tag, while another order gives a different one.
            multiDownLoadTag = Md5Utils.md5(builder.toString())

            val observable =
                Observable.create(observableOnSubscribeExMulti(taskList))
                    .compose(SchedulerTransformer.ioToMain())
            observable.subscribe(object :
                Observer<Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    // The tag is registered and onStart fires with the full list before the
                    // existence check has delivered its result.
                    addDisposableToMap(multiDownLoadTag, d)
                    multiComponentListener.onStart(multiDownLoadTag, taskList)
                }

                override fun onNext(pairBaseDownloadTask: Pair<MutableList<BaseDownloadTask<*>>, MutableList<BaseDownloadTask<*>>>) {
                    // When every file already exists, nothing is downloaded and success is
                    // reported with only the found tasks after the map entry is dropped.
                    if (pairBaseDownloadTask.second.size == 0) {
                        removeDisposableFromMap(multiDownLoadTag)
                        multiComponentListener.onSuccess(multiDownLoadTag, pairBaseDownloadTask.first)
                    } else {
                        // The map entry stays in place during the download and is removed by the
                        // batch callbacks.
                        downloaderMultiTask(
                            multiDownLoadTag,
                            multiComponentListener,
                            pairBaseDownloadTask
                        )
                    }
                }

                override fun onError(e: Throwable) {
                    // On an error in the existence check, failure is reported with the full
                    // original list.
                    removeDisposableFromMap(multiDownLoadTag)
                    multiComponentListener.onFailure(
                        multiDownLoadTag,
                        taskList,
                        e
                    )
                }

            })
        } else {
            // An empty list puts nothing in the map, reports failure with an empty tag, and
            // returns that empty tag.
            multiComponentListener.onFailure("", taskList, RequestException(-10008, "list is null"))
        }
        return multiDownLoadTag
    }

    override fun unRegister(componentListener: ProDownloadListener<BaseDownloadTask<*>>) {
        synchronized(allDownloadListenerList) {
            // Removal also goes by equals; a listener that is not registered is ignored.
            if (allDownloadListenerList.contains(componentListener)) {
                allDownloadListenerList.remove(componentListener)
            }
        }
    }

    /**
     * 下载单个文件
     * @param task :BaseDownloadTask<*>
     */
    override fun startTask(task: BaseDownloadTask<*>): String {

        // The tag depends on the path alone, so two tasks with the same path share one tag
        // whatever their urls.
        val downloadTag = Md5Utils.md5(task.path)
        var file = File(task.path)
        // An existing file is reported as a success to the global listeners right away, and no map
        // entry is made.
        if (file.isFile && file.exists()) {
            task.status = 1
            task.progress = 1f
            onCallSuccess(downloadTag, task)
        } else {
            // When the same tag is already running, no second download starts; the task is only
            // set to status 0, and the running download keeps reporting under that tag.
            if (isDownloading(downloadTag)) {
                task.status = 0
            } else {
                Downloader.download(
                    downloadTag,
                    task.url,
                    task.path,
                    object : DownloadCallback<TaskInfo<*>?> {
                        override fun onFailure(tag: Any?, info: TaskInfo<*>?) {
                            removeDisposableFromMap(downloadTag)
                            info?.let {
                                task.status = it.status
                                onCallFailure(downloadTag, task, it.error)
                            }
                        }

                        override fun onLoading(tag: Any?, info: TaskInfo<*>?) {
                            super.onLoading(tag, info)
                            info?.let {
                                task.status = it.status
                                // Example: current 50 of total 200 gives progress 0.25; when total
                                // is 0 the previous progress is kept and still reported.
                                if (it.total != 0L) {
                                    task.progress = it.current * 1.0f / it.total
                                }
                                onCallLoading(downloadTag, task, task.progress)
                            }
                        }

                        override fun onSubscribe(tag: Any?, d: Disposable) {
                            super.onSubscribe(tag, d)
                            // The map entry is added before onStart, so listeners reacting to the
                            // start already see isDownloading as true.
                            addDisposableToMap(downloadTag, d)
                            task.status = 0
                            onCallStart(downloadTag, task)
                        }

                        override fun onSuccess(tag: Any?, info: TaskInfo<*>?) {
                            removeDisposableFromMap(downloadTag)
                            info?.let {
                                task.status = it.status
                                // Progress is forced to 1 on success regardless of the last
                                // loading value.
                                task.progress = 1f
                                onCallSuccess(downloadTag, task)
                            }
                        }
                    }
                )
            }
        }

        // The same path-based tag is returned whether the file existed, was already downloading or
        // has just been started.
        return downloadTag
    }

}
