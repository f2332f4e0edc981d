/*
 * Holds state for a collection screen. Paged collection responses go out through
 * compositeMomLiveData, and one background-video download is tracked through loadStatusLiveData.
 * startDownload gives a single TmpBgVideoTask to the download service and stores the returned id
 * in taskId, which cancelDownload needs later. The listener callbacks set the status with the
 * video paired to its task. getCurrentTask reads that pair back from the latest status, or from
 * the pair saved during progress. Clearing the ViewModel cancels all tasks in the download
 * service.
 */
package com.dralavo.templatemaker.collection

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.wup.VF.CompositeMomRsp
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.log.Logger2
import com.dralavo.net.wup.converter.WupResult
import com.dralavo.templatemaker.bean.ComponentResLoadStatus
import com.dralavo.templatemaker.bean.TmpBgVideo
import com.dralavo.templatemaker.download.ComponentDownloadService
import tv.athena.core.axis.Axis
import component.ComponentListener
import component.ComponentTask
import tasks.TmpBgVideoTask

class TmpBgCollectionViewModel(application: Application) : BaseAndroidViewModel(application) {

    private val repository = Axis.getService(ITmpBgCollectionRepository::class.java)

    var compositeMomLiveData = MutableLiveData<WupResult<CompositeMomRsp>>()

    val loadStatusLiveData = MutableLiveData<ComponentResLoadStatus>()

    /**
     * 当前下载任务Id
     */
    var taskId: String? = null

    /**
     * The loading status carries only the progress, so the pair is saved here on each progress
     * callback for getCurrentTask to fall back on.
     */
    private var loadingPair: Pair<TmpBgVideo, ComponentTask<*>>? = null

    /**
     * 请求合成元素合集
     */
    fun requestCompositeMom(id: Long, nextId: Long) {
        // postValue is used, so the result can be delivered from a thread other than the main
        // thread.
        newCall(repository?.getCompositeMom(id, nextId)) { response ->
            compositeMomLiveData.postValue(response.result)
        }
    }

    /**
     * 取消当前下载请求
     */
    fun cancelDownload() {
        // Does nothing if no download has started. A cancel status is emitted only while the
        // status is loading (1).
        taskId?.let {
            Axis.getService(ComponentDownloadService::class.java)?.cancel(it)
            if (isDownloading()) {
                // getCurrentTask is read before the status is replaced, so the cancel status still
                // carries the pair of the running download.
                loadStatusLiveData.value =
                    ComponentResLoadStatus.cancel(getCurrentTask())
            }
        }
    }

    fun startDownload(tmpBgVideo: TmpBgVideo) {
        // Only the loading status blocks a new download, so the guard takes effect once progress
        // has been reported.
        if (isDownloading()) return

        val taskList = ArrayList<ComponentTask<*>>()
        // The service takes a list, so the single task is wrapped, and taskList[0] in each
        // callback is this task.
        taskList.add(TmpBgVideoTask(tmpBgVideo))

        // Replaces any earlier id, so cancelDownload targets the latest download.
        taskId = Axis.getService(ComponentDownloadService::class.java)?.startTask(
            taskList.toList(), object : ComponentListener<List<ComponentTask<*>>> {
                // Each callback ignores a null task list.
                override fun onFailure(key: Any?, t: List<ComponentTask<*>>?, e: Throwable?) {
                    if (t != null) {
                        loadStatusLiveData.value =
                            ComponentResLoadStatus.error(e, Pair(tmpBgVideo, taskList[0]))

                        Logger2.error(
                            "TmpBgViewModel",
                            "onFailure:id=${t[0].getId()},url=${t[0].getUrl()},path=${t[0].getPath()}", e
                        )
                    }
                }

                override fun onLoading(key: Any?, t: List<ComponentTask<*>>?, progress: Float) {
                    if (t != null) {
                        loadingPair = Pair(tmpBgVideo, taskList[0])
                        loadStatusLiveData.value = ComponentResLoadStatus.loading(progress)
                        Logger2.info("TmpBgViewModel", "onLoading:progress=$progress")
                    }
                }

                override fun onStart(key: Any?, t: List<ComponentTask<*>>?) {
                    if (t != null) {
                        Logger2.info(
                            "TmpBgViewModel",
                            "onStart:id=${t[0].getId()},url=${t[0].getUrl()},path=${t[0].getPath()}"
                        )
                        loadStatusLiveData.value =
                            ComponentResLoadStatus.start(Pair(tmpBgVideo, taskList[0]))
                    }
                }

                override fun onSuccess(key: Any?, t: List<ComponentTask<*>>?) {
                    if (t != null) {
                        loadStatusLiveData.value =
                            ComponentResLoadStatus.success(Pair(tmpBgVideo, taskList[0]))

                        Logger2.info(
                            "TmpBgViewModel",
                            "onSuccess:id=${t[0].getId()},url=${t[0].getUrl()},path=${t[0].getPath()}"
                        )
                    }
                }
            })
    }

    /**
     * 获取当前正在下载模版动画
     */
    fun getCurrentTask(): Pair<TmpBgVideo, ComponentTask<*>>? {
        // Example: after success, the status bean is the pair and is returned. While loading, the
        // bean is not used if null, and loadingPair is returned instead. A bean that is not a pair
        // gives null.
        return (loadStatusLiveData.value?.componentResBean
            ?: loadingPair.takeIf { isDownloading() }) as? Pair<TmpBgVideo, ComponentTask<*>>
    }

    val currentTaskPair get() = getCurrentTask()

    // status 1 means loading
    fun isDownloading() = loadStatusLiveData.value?.status == 1

    override fun onCleared() {
        super.onCleared()
        // Cancels every task in the service, not only those started here.
        Axis.getService(ComponentDownloadService::class.java)?.cancelAllTask()
    }
}
