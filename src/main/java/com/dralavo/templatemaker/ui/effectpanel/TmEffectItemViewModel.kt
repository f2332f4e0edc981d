/*
 * Loads effect lists page by page from TemplateService and tracks the download state of each
 * effect and its font. Each fetched page passes through processEffectResult, which drops items
 * already shown and presets status, fontStatus and paths from local files; loadEffectData then
 * adds the page to effectList. The instance registers with ComponentDownloadService on creation
 * and unregisters in onCleared. Between those calls, each download callback finds the matching
 * item in effectList, changes its status in place and posts it on effectUpdate. initFirstList
 * seeds effectItems, which page 1 always puts first.
 */
package com.dralavo.templatemaker.ui.effectpanel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.commonutil.util.KeyUtils
import com.dralavo.log.Logger2
import com.dralavo.templatemaker.TemplateService
import com.dralavo.templatemaker.bean.EffectItem
import com.dralavo.templatemaker.bean.GetEffectListByCateRsp
import com.dralavo.templatemaker.download.ComponentDownloadService
import com.dralavo.templatemaker.font.FontManger
import java.io.File
import resource.Resource
import tv.athena.core.axis.Axis
import component.ComponentListener
import component.ComponentTask
import tasks.EffectItemTask
import tasks.FontItemTask

class TmEffectItemViewModel(application: Application) : BaseAndroidViewModel(application),
        ComponentListener<ComponentTask<*>> {

    /**
     * Receives the whole filtered response of each page, after effectList has been updated.
     */
    val effectListResultRsp = MutableLiveData<Resource<GetEffectListByCateRsp>>()
    val effectList = MutableLiveData<List<EffectItem>>()

    val effectUpdate = MutableLiveData<EffectItem>()
    /**
     * Filled once by initFirstList; page 1 lists these first and drops fetched items that share
     * their ids.
     */
    val effectItems = ArrayList<EffectItem>()
    private val templateService: TemplateService? = Axis.getService(TemplateService::class.java)
    var firstListLoaded = false
    var pageNum = 1

    /**
     * Copied onto every fetched item in processEffectResult, so it must be set before
     * loadEffectData.
     */
    var effType: String = ""

    fun getCurEffectList(): List<EffectItem> {
        return effectList.value ?: ArrayList()
    }

    init {
        val componentDownloadService: ComponentDownloadService? = Axis.getService(ComponentDownloadService::class.java)
        componentDownloadService?.register(this)
    }

    /**
     * The map step runs processEffectResult and passes the same response on, so the callback below
     * already receives the filtered list.
     */
    fun loadEffectData(type: String?, curPage: Int, pageSize: Int = 15) {
        templateService?.getEffectListByCate(type, curPage, pageSize)
                ?.map { rsp ->
                    processEffectResult(curPage, rsp)
                    rsp
                }
                ?.apply {
                    newCall(this) { value ->
                        if (value != null) {
                            value.data?.run {
                                this.data?.data?.run {
                                    this.page = curPage
                                    this.list?.let {
                                        // Page 1 is rebuilt from effectItems rather than from the
                                        // current list, so reloading it drops later pages: with
                                        // effectItems [3,5] and a page of [4], effectList becomes
                                        // [3,5,4].
                                        if (curPage == 1) {
                                            val fullList = ArrayList<EffectItem>(effectItems)
                                            fullList.addAll(it)
                                            effectList.value = fullList
                                        } else {

                                            // Later pages are appended to whatever effectList
                                            // holds, copied into a new list so observers receive a
                                            // new object.
                                            val fullList = ArrayList<EffectItem>()
                                            if (getCurEffectList().size > 0) {
                                                fullList.addAll(getCurEffectList())
                                            }

                                            fullList.addAll(it)
                                            effectList.value = fullList
                                        }
                                    }
                                }
                                effectListResultRsp.value = this
                            }
                        }
                    }
                }
    }

    /**
     * Effects match on id and download url, and fonts on font url; only the first match changes,
     * and no match posts nothing.
     */
    override fun onFailure(uuid: Any?, task: ComponentTask<*>?, e: Throwable?) {
        Logger2.info(
                TAG,
                "onFailure:url:" + task?.getUrl() + ",path:" + task?.getPath()
        )
        if (task is EffectItemTask) {
            getCurEffectList().find { effInfo ->
                effInfo.id == task.getId().toInt() && effInfo.videoSource == task.getUrl()
            }?.let { item ->
                item.status = 2
                // LiveData.setValue requires the main thread, so each download callback must be
                // delivered there.
                effectUpdate.value = item
            }
        } else if (task is FontItemTask) {
            getCurEffectList().find { effInfo ->
                effInfo.fontUrl == task.getFontInfo().fontUrl
            }?.let { item ->
                item.fontStatus = 2
                effectUpdate.value = item
            }
        }
    }

    fun initFirstList(firstDataList: List<EffectItem>) {
        // Later calls are ignored, so effectItems is filled only once.
        if (firstListLoaded) {
            return
        }
        firstListLoaded = true
        effectItems.addAll(firstDataList)
        // effectList holds effectItems itself here, not a copy, until a page 1 load replaces it.
        effectList.value = effectItems
    }

    override fun onLoading(uuid: Any?, task: ComponentTask<*>?, progress: Float) {
        Logger2.info(TAG, "onLoading:url:" + task?.getUrl() + ",path:" + task?.getPath())
        // 处理下载中
        if (task is EffectItemTask) {
            val downloadItem = getCurEffectList().find { effInfo ->
                effInfo.id == task.getId().toInt() && effInfo.videoSource == task.getUrl()
            }

            // Progress arrives repeatedly; once this item has been posted as downloading, further
            // ticks post nothing.
            if (effectUpdate.value == downloadItem && effectUpdate.value != null && downloadItem?.status == 0) {
                //already update,just return
                return
            }
            downloadItem?.run {
                status = 0
                effectUpdate.value = downloadItem
            }
        } else if (task is FontItemTask) {
            val downloadItem = getCurEffectList().find { effInfo ->
                effInfo.fontUrl == task.getFontInfo().fontUrl
            }

            if (effectUpdate.value == downloadItem && effectUpdate.value != null && downloadItem?.fontStatus == 0) {
                //already update,just return
                return
            }
            downloadItem?.run {
                fontStatus = 0
            }
            effectUpdate.value = downloadItem
        }
    }

    override fun onStart(uuid: Any?, task: ComponentTask<*>?) {
        Logger2.info(TAG, "onStart:url:" + task?.getUrl() + ",path:" + task?.getPath())
        if (task is EffectItemTask) {
            getCurEffectList().find { effInfo ->
                effInfo.id == task.getId().toInt() && effInfo.videoSource == task.getUrl()
            }?.let { item ->
                item.status = 0
                effectUpdate.value = item
            }
        } else if (task is FontItemTask) {
            getCurEffectList().find { effInfo ->
                effInfo.fontUrl == task.getFontInfo().fontUrl
            }?.let { item ->
                item.fontStatus = 0
                effectUpdate.value = item
            }
        }
    }

    override fun onSuccess(uuid: Any?, task: ComponentTask<*>?) {
        Logger2.info(TAG, "onSuccess:url:" + task?.getUrl() + ",path:" + task?.getPath())
        // 处理下载成功的相关APP逻辑
        if (task is EffectItemTask) {
            getCurEffectList().find { effInfo ->
                effInfo.id == task.getId().toInt() && effInfo.videoSource == task.getUrl()
            }?.let { item ->
                item.status = 1
                item.effectZipPath = task.getPath()
                effectUpdate.value = item
            }
        } else if (task is FontItemTask) {
            getCurEffectList().find { effInfo ->
                effInfo.fontUrl == task.getFontInfo().fontUrl
            }?.let { item ->
                item.fontStatus = 1
                item.fontPath = task.getPath()
                effectUpdate.value = item
            }
        }
    }

    /**
     * 处理效果结果数据,设置状态
     * */
    private fun processEffectResult(curPage: Int, rsp: Resource<GetEffectListByCateRsp>) {
        val list = rsp.data?.data?.list
        list?.run {

            val idSet = HashSet<Int>()
            // The ids to skip follow how loadEffectData builds the list. Page 1 is checked against
            // effectItems only, and later pages against everything already shown. Only id is
            // compared, so an item with a known id but a different type is still dropped.
            if (curPage == 1) {
                for (item in effectItems) {
                    idSet.add(item.id)
                }
            } else {
                for (item in getCurEffectList()) {
                    idSet.add(item.id)
                }
            }

            //过滤掉已存在的效果
            val filterList = rsp.data?.data?.list?.filter {
                !idSet.contains(it.id)
            }?.toList()

            filterList?.forEach { item ->

                val fontName = item.inputList?.firstOrNull()?.fontName

                // Only the first input's fontName is checked. A font that needs no download is
                // marked 1 with its local file path, or with a null path when there is no font
                // name.
                if (FontManger.needsDownload(fontName)) {
                    item.fontStatus = -1
                    item.fontPath = null
                    item.fontUrl = null
                } else {
                    item.fontStatus = 1
                    item.fontPath = fontName?.let { fn -> FontManger.getFontFile(fn).absolutePath }
                    item.fontUrl = null
                }


                val task = EffectItemTask(item)
                // The key ComponentDownloadService tracks for this effect, derived from its local
                // zip path.
                val componentId = KeyUtils.generateKey(task.getPath())

                val zipFile = File(task.getPath())

                item.effType = effType
                // An existing zip file means downloaded (1); otherwise a running download with the
                // same key means 0; if neither holds, the item stays -1.
                item.status = -1 //客户端默认未下载状态

                if (zipFile.isFile && zipFile.exists()) {
                    item.status = 1;
                    item.effectZipPath = task.getPath();
                } else {
                    val componentDownloadService: ComponentDownloadService? =
                            Axis.getService(ComponentDownloadService::class.java)
                    if (componentDownloadService?.isDownloading(componentId) == true) {
                        item.status = 0;
                    }
                }
            }

            // Clearing the response list in place requires it to be mutable; filterList is a
            // separate list built by filter, so it keeps its items through the clear.
            rsp.data?.data?.list?.run {
                clear()
                filterList?.run {
                    addAll(this)
                }
            }
        }

    }

    override fun onCleared() {
        val componentDownloadService: ComponentDownloadService? =
                Axis.getService(ComponentDownloadService::class.java)
        // After this call the service no longer calls back into a cleared view model.
        componentDownloadService?.unRegister(this)
        super.onCleared()
    }

    companion object {
        private const val TAG = "TmEffectItemViewModel"
    }
}
