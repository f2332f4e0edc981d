/*
 * Keeps the list of effects shown for one category and keeps each item's download state current
 * for observers. Pages are fetched on the IO dispatcher and filtered by id against items already
 * shown. Each new item is then marked with the state of its effect file and font, and merged into
 * effectList. Download callbacks from ProDownloadService, registered in init and unregistered in
 * onCleared, change the matching item in place and emit it through effectUpdate. effectCate should
 * be set before loading, because the processing step reads its type and actionType.
 */
package com.ai.material.pro.ui.panel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.getProServerAPI
import com.ai.material.pro.ui.panel.download.BaseDownloadTask
import com.ai.material.pro.ui.panel.download.EffectDownloadTask
import com.ai.material.pro.ui.panel.download.FontDownloadTask
import com.ai.material.pro.ui.panel.download.FontManger
import com.ai.material.pro.ui.panel.download.ProDownloadListener
import com.ai.material.pro.ui.panel.download.ProDownloadService
import com.ai.material.pro.ui.panel.repo.FetchResult
import com.ai.material.pro.ui.panel.repo.IProEditorServerApi
import com.ai.material.proeditor.R
import com.dralavo.commonutil.util.TagUtil
import com.yy.bi.videoeditor.interfaces.AppServices
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import tv.athena.util.RuntimeInfo

/**
 * Acts as its own download listener, so it receives events for every task the service reports, not
 * only tasks started here.
 */
class ProEffectListViewModel(application: Application) : AndroidViewModel(application), ProDownloadListener<BaseDownloadTask<*>> {
    // 分类数据
    internal var effectCate: EffectCategory? = null
    private var serverAPI: IProEditorServerApi? = null

    val effectListResultRsp: MutableLiveData<FetchResult<List<EffectItem>>> = MutableLiveData()

    val effectList: MutableLiveData<List<EffectItem>> = MutableLiveData()
    val effectUpdate = MutableLiveData<EffectItem>()

    var pageNum: Int = 0
    /**
     * Items given by initFirstList, placed ahead of the fetched page-1 data each time page 1 is
     * loaded.
     */
    private val sameFirstList = arrayListOf<EffectItem>()

    private var isInit = false

    /**
     * Only the first call takes effect. effectList then holds this same list instance until a load
     * replaces it with a new list.
     */
    fun initFirstList(firstDataList: List<EffectItem>) {
        if (isInit) return
        isInit = true
        sameFirstList.addAll(firstDataList)
        effectList.value = sameFirstList
    }

    /**
     * Adds a placeholder with id -1 at index 0 only when the category's actionType is 1.
     */
    private fun addSpecialNoneEffect(list: MutableList<EffectItem>?) {
        list?.apply {
            if (effectCate?.actionType == 1) {
                val effect = EffectItem().apply { id = -1 }
                add(0, effect)
            }
        }
    }

    init {
        serverAPI = AppServices.getInstance().getProServerAPI()
        pageNum = 1
        ProDownloadService.register(this)
    }

    /**
     * Returns an empty list while effectList has no value, so the callbacks and filtering still
     * run before any load.
     */
    private fun getCurEffectList(): List<EffectItem> = effectList.value ?: arrayListOf()

    /**
     * curPage is start from 1
     */
    fun loadEffectList(type: String?, curPage: Int, countPerPage: Int = 15) {
        // viewModelScope runs on the main thread, so the setValue calls below are allowed. Only
        // the network call moves to IO.
        viewModelScope.launch {
            val rsp = withContext(Dispatchers.IO) {
                serverAPI?.fetchEffectListByCategory(type, curPage, countPerPage)
            }
            // A null response is dropped silently: neither LiveData changes.
            if (isActive && rsp != null) {
                val processRspDataList = processEffectListRsp(curPage, rsp)
                val processedRspData = FetchResult(rsp)
                processedRspData.data = processRspDataList
                processedRspData.page = curPage

                // When the response carries no data, effectList stays as it is, but the result is
                // still posted.
                processedRspData.data?.let { dataList ->
                    if (curPage == 1) {
                        // Page 1 rebuilds the whole list and drops earlier pages. For example,
                        // first list [A,B] with filtered data [none,C] gives [A,B,none,C].
                        effectList.value = ArrayList(sameFirstList).apply { addAll(dataList) }
                    } else {
                        // Later pages are appended to a fresh copy of the current list, so
                        // observers get a new instance.
                        effectList.value = mutableListOf<EffectItem>().apply {
                            if (getCurEffectList().size > 0) {
                                addAll(getCurEffectList())
                            }
                        }.apply {
                            addAll(dataList)
                        }
                    }
                }

                // postValue delivers this after the effectList change, which was set directly.
                effectListResultRsp.postValue(processedRspData)
            }
        }
    }

    /**
     * Returns null when the response or its data is null. Otherwise it returns the new items with
     * their state fields set.
     */
    private fun processEffectListRsp(page: Int, rsp: FetchResult<List<EffectItem>>?): MutableList<EffectItem>? {
        val originData = rsp?.data ?: return null
        // 排除已经展示过的条目
        val rspIdSet = mutableSetOf<Int>()
        // Page 1 excludes only first-list ids, because its list is rebuilt. Other pages exclude
        // every id currently shown. For example, shown [1,2] with fetched [2,3] keeps only 3.
        if (page == 1) {
            sameFirstList.forEach {
                rspIdSet.add(it.id)
            }
        } else {
            getCurEffectList().forEach { rspIdSet.add(it.id) }
        }

        // 按照id过滤
        val dataList = originData.filter { !rspIdSet.contains(it.id) }.toMutableList()
        // 处理资源的下载状态
        dataList.forEach { item ->

            val fontName = item.inputList?.firstOrNull()?.fontName
            // 对于自定义字体的需要进行一下处理
            if (FontManger.needDownloadFont(fontName)) {
                // 需要下载的字体
                item.fontStatus = -1
                item.fontUrl = null
                item.fontPath = null
            } else {
                item.fontStatus = 1
                item.fontPath = if (fontName == null) {
                    null
                } else {
                    FontManger.getFontFile(fontName).absolutePath
                }
                item.fontUrl = null
            }

            // The task is built only to derive the local path and download tag. It is not started
            // here.
            val task = EffectDownloadTask(item)
            val downloadTag = TagUtil.getTag(task.path)
            val file = File(task.path)

            item.effType = effectCate?.type ?: ""
            item.actionType = effectCate?.actionType ?: -1
            // Default -1. It becomes 1 when the zip file already exists, or 0 when a download with
            // this tag is running.
            item.status = -1

            if (file.isFile && file.exists()) {
                // 文件存在设置状态为已下载
                item.status = 1
                item.effectZipPath = task.path
            } else {
                if (ProDownloadService.isDownloading(downloadTag)){
                    // 正在下载状态
                    item.status = 0
                }
            }
            if (effectCate?.actionType == 1) {
                item.actionType = 1
            } else if (effectCate?.actionType == 2) {
                item.actionType = 2
            }
        }

        if (page == 1) {
            // 首页在最前面插入一个空特效项
            addSpecialNoneEffect(dataList)
        }
        return dataList
    }


    /**
     * Unregisters before the scope is cleared, so no later callback touches this model.
     */
    override fun onCleared() {
        ProDownloadService.unRegister(this)
        super.onCleared()
    }

    /**
     * Effect items are matched by id and source url, fonts by fontUrl. Only the first match in the
     * current list is changed. Items not shown are ignored. setValue requires these callbacks to
     * arrive on the main thread.
     */
    override fun onSuccess(taskId: Any?, task: BaseDownloadTask<*>?) {
        Logger.debug(TAG, "onSuccess:url:${task?.url},path:${task?.path}")
        if (task is EffectDownloadTask) {
            val item = getCurEffectList().firstOrNull { it.id == task.id.toInt() && it.videoSource == task.url }
            if (item != null) {
                item.status = 1
                item.effectZipPath = task.path
                effectUpdate.value = item
            }
        } else if (task is FontDownloadTask) {
            val item = getCurEffectList().firstOrNull { it.fontUrl == task.extData.fontUrl }
            if (item != null) {
                item.fontStatus = 1
                item.fontPath = task.path
                effectUpdate.value = item
            }
        }
    }


    /**
     * Marks the matched item as downloading (0) and emits it.
     */
    override fun onStart(taskId: Any?, task: BaseDownloadTask<*>?) {
        Logger.debug(TAG, "onStart:url:${task?.url},path:${task?.path}")
        if (task is EffectDownloadTask) {
            val item = getCurEffectList().firstOrNull { it.id == task.id.toInt() && it.videoSource == task.url }
            if (item != null) {
                item.status = 0
                effectUpdate.value = item
            }
        } else if (task is FontDownloadTask) {
            val item = getCurEffectList().firstOrNull { it.fontUrl == task.extData.fontUrl }
            if (item != null) {
                item.fontStatus = 0
                effectUpdate.value = item
            }
        }
    }

    /**
     * Progress fires repeatedly, so an item already emitted last with state 0 is not emitted
     * again. The effect branch uses setValue, the font branch postValue.
     */
    override fun onLoading(taskId: Any?, task: BaseDownloadTask<*>?, progress: Float) {
        Logger.debug(TAG, "onLoading:url:${task?.url},path:${task?.path}")
        if (task is EffectDownloadTask) {
            val item = getCurEffectList().firstOrNull { it.id == task.id.toInt() && it.videoSource == task.url }
            if (effectUpdate.value == item && effectUpdate.value != null && item?.status == 0) {
                // 已是下载中状态，无需重复通知
                return
            } else if (item != null) {
                item.status = 0
                effectUpdate.value = item
            }
        } else if (task is FontDownloadTask) {
            val item = getCurEffectList().firstOrNull { it.fontUrl == task.extData.fontUrl }
            if (effectUpdate.value == item && effectUpdate.value != null && item?.fontStatus == 0) {
                // 已是下载中状态，无需重复通知
                return
            } else {
                item?.fontStatus = 0
            }
            item?.apply {
                effectUpdate.postValue(this)
            }
        }
    }

    /**
     * Failure sets state 2 for either kind of task.
     */
    override fun onFailure(taskId: Any?, task: BaseDownloadTask<*>?, e: Throwable?) {
        Logger.debug(TAG, "onFailure:url:${task?.url},path:${task?.path}")
        if (task is EffectDownloadTask) {
            val item = getCurEffectList().firstOrNull { it.id == task.id.toInt() && it.videoSource == task.url }
            if (item != null) {
                item.status = 2
                effectUpdate.value = item
            }
        } else if (task is FontDownloadTask) {
            val item = getCurEffectList().firstOrNull { it.fontUrl == task.extData.fontUrl }
            if (item != null) {
                item.fontStatus = 2
                effectUpdate.value = item
            }
        }
    }

    /**
     * 加载字体地址
     */
    fun getFontUrlAndDownload(effectItem: EffectItem): Boolean {
        val inputBean = effectItem.inputList?.firstOrNull() ?: return false
        viewModelScope.launch {
            // 请求字体地址
            val result = FontManger.getFontUrlByName(listOf(inputBean.fontName))
            // A null result is reported with code -99 in the toast.
            if (result == null || result.code != 0 || result.data.isNullOrEmpty()) {
                AppServices.getInstance().getToastService().showToast(RuntimeInfo.getAppContext().getString(R.string.video_editor_load_failed_with_code, result?.code ?: -99))
                Logger.errorf(TAG, "failed to get font. %s(%d)", result?.message ?: "null", result?.code ?: "-99")
                return@launch
            }
            // Only the first returned entry is used. Its url is written to the item before the
            // task starts, because the download callbacks find the item by fontUrl.
            result.data?.firstOrNull()?.let {
                it.fontUrl?.let { _ ->
                    // 字体地址有效，启动下载
                    val fontItem = effectItem.apply {
                        this.fontUrl = it.fontUrl
                    }
                    ProDownloadService.startTask(FontDownloadTask(fontItem))
                } ?: run {
                    // 字体地址无效，提示用户
                    AppServices.getInstance().getToastService().showToast(RuntimeInfo.getAppContext().getString(R.string.video_editor_load_failed_with_code, -148))
                    // The failed state is set on the item but not emitted through effectUpdate.
                    effectItem.fontStatus = 2
                }
            }
        }
        return true
    }

    companion object {
        /**
         * Log tag for every Logger call in this class.
         */
        private const val TAG = "ProEffectListViewModel"
    }
}
