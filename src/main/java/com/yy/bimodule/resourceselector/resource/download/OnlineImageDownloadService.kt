/*
 * Downloads online images to local files with RxJava, sharing one download per local path among
 * all list positions that ask for it and reporting progress to registered listeners. startTask
 * resolves the target path and derives a tag from it. It then takes one of three routes: it
 * reports an existing file as success at once, joins a running download by recording the position,
 * or starts a request whose DownloadObserver stores its Disposable under the tag. Three
 * synchronized collections hold the shared state: tag to Disposable, tag to waiting positions, and
 * the listener list. releaseRequest drops a position and disposes the download once none remain,
 * while success or failure clears the tag's positions and notifies listeners.
 */
package com.yy.bimodule.resourceselector.resource.download

import android.text.TextUtils
import com.dralavo.commonutil.util.KeyUtil
import com.dralavo.storage.downloader.Downloader
import com.dralavo.storage.downloader.RequestException
import com.dralavo.storage.downloader.RequestResult
import com.dralavo.storage.downloader.util.RxUtil
import com.yy.bimodule.resourceselector.resource.ResourceSelectorService
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import event.OnlineImageDownloadedEvent
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import tv.athena.core.axis.Axis
import java.io.File
import java.net.URLConnection
import java.util.Collections

object OnlineImageDownloadService {

    /**
     * tag -> 任务
     */
    private val disposables: MutableMap<String, Disposable> = Collections.synchronizedMap(HashMap<String, Disposable>())

    /**
     * 监听回调
     */
    private val listeners: MutableList<DownloadListener<LocalResource>> = Collections.synchronizedList(ArrayList())

    /**
     * tag -> position 的缓存
     */
    private val tagPositions: MutableMap<String, MutableSet<Int>> = Collections.synchronizedMap(HashMap<String, MutableSet<Int>>())

    /**
     * 缓存任务
     */
    private fun putDisposable(tag: String, disposable: Disposable) {
        // Keyed by the tag from startTask, so isDownloading reports true from the moment the
        // observer subscribes until removeTask runs.
        synchronized(disposables) {
            disposables.put(tag, disposable)
        }
    }

    /**
     * 记录tag对应的position
     */
    private fun addPosition(tag: String, position: Int) {
        synchronized(tagPositions) {
            // The set is created on first use for a tag, and a HashSet ignores a repeated
            // position, e.g. adding 4 to {4} leaves {4}.
            var positions = tagPositions[tag]
            if (positions == null) {
                positions = HashSet()
            }
            positions.add(position)
            tagPositions.put(tag, positions)
        }
    }

    /**
     * 取消任务
     */
    private fun cancelTask(tag: String) {
        // Only disposes while a Disposable is still stored, so a tag already removed after success
        // or failure does nothing here.
        if (isDownloading(tag)) {
            removeTask(tag)
        }
    }

    /**
     * 取消所有下载任务
     */
    fun cancelAll() {
        // Positions are cleared first, then each stored download is disposed and the map emptied
        // under its own lock, so afterwards no tag counts as downloading.
        synchronized(tagPositions) {
            tagPositions.clear()
        }
        synchronized(disposables) {
            for (entry in disposables.entries) {
                disposeTask(entry.key)
            }
            disposables.clear()
        }
    }

    /**
     * 移除position，没有其他position时取消下载
     */
    fun releaseRequest(position: Int, resource: LocalResource?) {

        // check
        if (resource?.isFromOnline != true || (resource.isFromOnline && resource.onLineImage == null)) {
            // Null, local, or online resources without an image return here, since only online
            // images own download tasks.
            return
        }

        // 补全download下载路径
        val path = if (!TextUtils.isEmpty(resource.onLineImage.path)) {
            resource.onLineImage.path
        } else {
            // Without a stored path, the path is rebuilt from the image id and url the same way
            // startTask does, so the tag matches the one the download started under; if the
            // service is missing, the path stays null.
            val resourceSelector = Axis.getService(ResourceSelectorService::class.java)
            resourceSelector?.createPath(resource.onLineImage.id, resource.onLineImage.url!!)
        }
        // Writing the path back keeps later calls for this resource on the same tag.
        resource.onLineImage.path = path

        // 封装key
        val downloadTag = KeyUtil.toKey(path)
        // True once no position remains for the tag, e.g. with positions {3,5}, releasing 3 leaves
        // {5} and keeps the download, then releasing 5 cancels it.
        if (removePosition(downloadTag, position)) {
            // 取消下载
            OnlineImageDownloadService.cancelTask(downloadTag)
        }
    }


    fun isDownloading(downloadTag: String): Boolean {
        // Presence in disposables is the only download marker: the entry is added in onSubscribe
        // and removed on success, failure or error.
        var isDownloading = false
        synchronized(disposables) {
            if (disposables.containsKey(downloadTag)) {
                isDownloading = true
            }
        }
        return isDownloading
    }

    fun notifyFailure(userData: Any?, localResource: LocalResource, e: Throwable?) {
        // userData is the download tag here, so every position waiting on it is dropped before
        // listeners hear of the failure; a null userData throws.
        removePositions(userData!!)
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onFailure(userData, localResource, e)
            }
        }
    }

    /**
     * Unlike success and failure, loading keeps the recorded positions.
     */
    fun notifyLoading(userData: Any?, localResource: LocalResource) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onLoading(userData, localResource)
            }
        }
    }

    fun notifySuccess(userData: Any?, localResource: LocalResource) {
        removePositions(userData!!)
        // Listeners are called and the EventBus event is posted while the listener lock is still
        // held.
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onSuccess(userData, localResource)
            }

            // 发送eventbus消息
            EventBus.getDefault().post(OnlineImageDownloadedEvent(
                localResource.onLineImage.id,
                localResource.onLineImage.url,
                localResource.onLineImage.path,
                localResource.fileLength,
                localResource.mimeType
            ))
        }
    }

    /**
     * 添加监听
     */
    fun addDownloadListener(downloadListener: DownloadListener<LocalResource>) {
        synchronized(listeners) {
            // A listener already present is not added again, so each one is called once per
            // notification.
            if (!listeners.contains(downloadListener)) {
                listeners.add(downloadListener)
            }
        }
    }

    /**
     * 移除监听
     */
    fun removeDownloadListener(downloadListener: DownloadListener<LocalResource>) {
        synchronized(listeners) {
            if (listeners.contains(downloadListener)) {
                listeners.remove(downloadListener)
            }
        }
    }

    /**
     * 移除任务
     */
    private fun removeTask(tag: String?) {
        synchronized(disposables) {
            // Disposing before removal stops the running request; only removing the entry would
            // leave the Disposable undisposed.
            disposeTask(tag)
            disposables.remove(tag)
        }
    }

    private fun disposeTask(tag: String?) {
        // A null or unknown tag does nothing, and an already disposed task is not disposed again.
        if (tag == null || !disposables.containsKey(tag)) {
            return
        }
        val disposable = disposables[tag]
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }


    private fun removePositions(userData: Any) {
        synchronized(tagPositions) {
            // Removes the whole position set stored under the tag passed as userData.
            tagPositions.remove(userData)
        }
    }

    private fun removePosition(tag: String, position: Int): Boolean {
        synchronized(tagPositions) {
            // A missing set counts as empty, so a tag with no recorded positions returns true and
            // the caller cancels any task under it.
            var positions = tagPositions[tag]
            if (positions == null) {
                positions = HashSet()
            }
            if (!positions.isEmpty()) {
                positions.remove(position)
            }
            return positions.size == 0
        }
    }

    fun startTask(position: Int, localResource: LocalResource): String {

        // check
        if (localResource?.isFromOnline != true || (localResource.isFromOnline && localResource.onLineImage == null)) {
            // Non-online or image-less resources start nothing and get an empty tag back.
            return ""
        }

        // 补全download下载路径
        val path = if (!TextUtils.isEmpty(localResource.onLineImage.path)) {
            localResource.onLineImage.path
        } else {
            val resourceSelector = Axis.getService(ResourceSelectorService::class.java)
            resourceSelector?.createPath(localResource.onLineImage.id, localResource.onLineImage.url!!)
        }
        // The path is stored on the image so the success branches below and later calls read the
        // same value.
        localResource.onLineImage.path = path

        // 封装key
        val downloadTag = KeyUtil.toKey(path)

        // 判断是否存在
        val imageFile = File(path)
        // A file already at the path counts as downloaded: status 1 is set and success is reported
        // at once, without recording the position.
        if (imageFile.isFile && imageFile.exists()) {
            // 1: 下载成功
            localResource.onLineImage.status = 1
            localResource.path = localResource.onLineImage.path

            // 通知下载成功
            notifySuccess(downloadTag, localResource)
            return downloadTag
        }

        // 任务是否存在
        if (isDownloading(downloadTag)) {
            // 0: 下载中
            localResource.onLineImage.status = 0
            // 记录下载position位置，并通知监听
            addPosition(downloadTag, position)
            // A download already running for the same path is joined, not restarted, and the
            // position waits for its result.
            notifyLoading(downloadTag, localResource)
            return downloadTag
        }

        // 发起下载请求
        val requestObservable = Downloader.download(localResource.onLineImage.url, path)
        // onErrorReturn turns an upstream error into a state 2 result carrying the transformed
        // exception, so download failures reach onNext and notifyFailure rather than onError.
        requestObservable
            .onErrorReturn { throwable ->
                val serverException = RequestException.transformException(throwable)
                // 2: 下载失败
                RequestResult(path, localResource.onLineImage.url, 2, 0, 0, serverException)
            }
            .map { result ->
                val requestResultWrap = RequestResultWrap()
                requestResultWrap.requestResult = result
                // 1: 下载成功
                if (result.state == 1) {
                    // On state 1 the saved file's length and a MIME type guessed from its name are
                    // read; if no file is there, the length stays 0 and the type null.
                    val file = File(path)
                    if (file.isFile && file.exists()) {
                        // 这里读取一下文件信息
                        requestResultWrap.fileLength = file.length()
                        requestResultWrap.mimeType = URLConnection.guessContentTypeFromName(file.name)
                    }
                }
                requestResultWrap
            }
            .compose(RxUtil.transformer())
            .subscribe(DownloadObserver(downloadTag, localResource, position))
        // The tag is returned at once, and the outcome arrives later through the listeners.
        return downloadTag
    }


    /**
     * 下载监听
     */
    class DownloadObserver(val downloadTag: String, val localResource: LocalResource, val position: Int) : Observer<RequestResultWrap> {
        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
            // Storing the Disposable first marks the tag as downloading before listeners hear of
            // loading, so a startTask call arriving now joins this request instead of starting
            // another.
            putDisposable(downloadTag, d)
            // 0: 下载中
            localResource.onLineImage.status = 0
            // 记录下载position位置，并通知监听
            addPosition(downloadTag, position)
            notifyLoading(downloadTag, localResource)
        }

        override fun onNext(resultWrap: RequestResultWrap) {
            // State 0 only keeps the status at 0, while state 1 and every other state end the task
            // and clear its positions through notifySuccess or notifyFailure.
            when (resultWrap.requestResult?.state) {
                // 下载中
                0 -> {
                    if (resultWrap.requestResult != null) {
                        localResource.onLineImage.status = 0
                    }
                }
                // 下载成功
                1 -> {
                    // The task is removed before listeners run, so isDownloading already returns
                    // false inside their callbacks.
                    removeTask(downloadTag)
                    if (resultWrap.requestResult != null) {
                        localResource.onLineImage.status = 1
                        localResource.path = localResource.onLineImage.path
                        localResource.fileLength = resultWrap.fileLength
                        localResource.mimeType = resultWrap.mimeType
                        // 通知下载成功
                        notifySuccess(downloadTag, localResource)
                    }
                }
                else -> {
                    // Every state other than 0 and 1, including a null result, lands here; a null
                    // requestResult removes the task but notifies nobody.
                    removeTask(downloadTag)
                    val wrap = resultWrap.requestResult
                    if (wrap != null) {
                        // 2: 下载失败
                        localResource.onLineImage.status = 2
                        // 通知下载失败
                        notifyFailure(downloadTag, localResource, wrap.exception)
                    }
                }
            }
        }

        override fun onError(e: Throwable) {
            // Errors reaching here only remove the task: no status is set and no listener is
            // called, so the tag's positions stay recorded.
            removeTask(downloadTag)
        }
    }

    /**
     * Holds the raw result together with the file length and MIME type read in map, which onNext
     * copies onto the resource on success.
     */
    data class RequestResultWrap(
        var requestResult: RequestResult<*>? = null,
        var mimeType: String? = null,
        var fileLength: Long = 0L
    )
}
