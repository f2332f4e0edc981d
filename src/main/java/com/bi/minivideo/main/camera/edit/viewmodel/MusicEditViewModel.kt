/*
 * Holds the music-picker state for an edit screen: a tab list, a per-tab cache of music lists with
 * paging cursors and end flags, and the list the view shows. Construction first sets up the "no
 * music" entry, then asks the music store service for the categories and the first page of tab 0.
 * requestEditMusicData loads or appends a page into the per-tab maps. It copies the result into
 * musicList only when that tab is current. changeTab switches the shown list, reusing a cached
 * list or fetching a new one, and selectMusic puts a chosen track at index 1 of the default tab,
 * after the empty entry. Fetch subscriptions are collected in one CompositeDisposable, which
 * onCleared clears.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.log2.errorWithThrowable
import app.log2.info
import app.log2.infof
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.record.game.http.EditMusicDataResult
import com.bi.musicstore.music.MusicItem
import com.bi.musicstorewrapper.IMusicStoreService
import com.bi.musicstorewrapper.MusicInfo
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis

// TODO VM和View层的交互,不推荐使用LiveData这样的，推荐使用SharedFlow、StateFlow、callbackFlow，更加适合单次、顺序、无状态的事件交互
class MusicEditViewModel : ViewModel() {

    /**
     * One LiveData per tab id, created by changeTab, by the first load of the default tab, or by
     * getOrPut when a response arrives.
     */
    @SuppressLint("UseSparseArrays")
    var musicListsByTab = HashMap<Int, MutableLiveData<List<MusicInfo>>>()
    /**
     * Stays -1 until the first default-tab load succeeds or changeTab runs. Responses reach
     * musicList only for the tab that matches it.
     */
    var currentTabId = -1
    /**
     * Paging cursor per tab; getCursor stores 0 for unknown tabs, and each successful fetch
     * overwrites it with nextCursor.
     */
    @SuppressLint("UseSparseArrays")
    var cursorsByTab = HashMap<Int, Long>()
    var tabs = MutableLiveData<List<EditMusicDataResult.MusicTabInfo>>()
    /**
     * The list the view shows; it always receives whole lists from the current tab's cache or from
     * the selection logic.
     */
    var musicList = MutableLiveData<List<MusicInfo>>()
    var currentMusic: MusicInfo? = null
    var currentPosition: CurrentPosition = CurrentPosition()
    /**
     * A single shared instance kept at index 0 of the default tab's list; its selected flag is
     * cleared when a track is chosen.
     */
    val emptyMusic: MusicInfo = MusicInfo()
    private val disposables = CompositeDisposable()
    /**
     * End-of-data flag per tab from the last fetch; a missing key counts as not ended.
     */
    private var tabEndMap = mutableMapOf<Int, Boolean>()

    /**
     * A tabId of -1 makes getCurrentMusicAtPosition read musicList first; a position of -1 means
     * no item.
     */
    data class CurrentPosition(
        var tabId: Int = -1, // tabId采用默认值-1
        var position: Int = -1
    )

    /**
     * emptyMusic must be filled before any list uses it. Both fetches are asynchronous, so their
     * results arrive later on the main thread.
     */
    init {
        initEmptyMusic()
        requestMusicTab()
        requestEditMusicData(false, NORMAL_TAB_ID)
    }

    fun isCurrentTabEnd(): Boolean {
        return tabEndMap[currentTabId] == true
    }

    // 获取音乐列表
    @SuppressLint("CheckResult")
    fun requestEditMusicData(
        append: Boolean,
        tabId: Int
    ) {
        // A tab's first call stores and uses cursor 0; later calls use the nextCursor saved by the
        // last success.
        val cursor = getCursor(tabId)
        // If the service lookup yields null, the safe-call chain stops and no callback runs.
        Axis.getService(IMusicStoreService::class.java)?.fetchMusicList(tabId, cursor)
            ?.doOnSubscribe { disposables.add(it) }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ data ->
                // 如果是默认页，且appand为false,则表示初始化
                if (tabId == NORMAL_TAB_ID && !append) {
                    // A non-append default-tab load resets that tab's cache and makes tab 0
                    // current, even if another tab was chosen meanwhile.
                    currentTabId = tabId
                    musicListsByTab[currentTabId] = MutableLiveData()
                    cursorsByTab[currentTabId] = data.nextCursor
                }
                // Each MusicItem becomes a MusicInfo. A null dataList leaves the list null, so the
                // merge and insert steps are skipped and null is posted.
                val currentMusicList =
                    data.dataList?.toMutableList()?.map { musicItem ->
                        MusicInfo.createFrom(
                            musicItem,
                            0
                        )
                    }?.toMutableList()
                // 合并列表到第一页。
                if (append && currentMusicList != null) {
                    // On append the tab must already hold a list. Older items go first, so 20
                    // cached plus 20 new gives 40 in page order.
                    val list = musicListsByTab[tabId]!!.value!!
                    currentMusicList.addAll(0, list)
                }
                // 加入空选项到音乐列表开头，实现【无音乐】功能
                if (tabId == NORMAL_TAB_ID && !append) {
                    // 加上无音乐选项
                    currentMusicList?.add(0, emptyMusic)
                }
                // postValue applies the value in a later main-thread pass, so reading .value right
                // after still returns the old list.
                musicListsByTab.getOrPut(tabId) { MutableLiveData() }.postValue(currentMusicList)
                // Only success moves the cursor, so after an error a retry asks for the same page.
                cursorsByTab[tabId] = data.nextCursor
                // A late response for a tab the user has left is cached without replacing the
                // shown list.
                if (tabId == currentTabId) {
                    musicList.postValue(currentMusicList)
                }
                tabEndMap[tabId] = data.isEnd
                MLog.info(TAG, "requestEditMusicData mCurrentMusicList %s", currentMusicList)
            }, { t: Throwable? ->
                musicList.postValue(musicListsByTab[currentTabId]?.value)
                errorWithThrowable(TAG, "requestMusicList", t)
            })
    }

    // 获取音乐类别
    @SuppressLint("CheckResult")
    fun requestMusicTab() {
        Axis.getService(IMusicStoreService::class.java)?.fetchMusicCategory()
            ?.subscribeOn(Schedulers.io())
            ?.map {
                val list =
                    java.util.ArrayList<EditMusicDataResult.MusicTabInfo>() // todo 可以使用更加简洁的kotlin代码
                it.forEach {
                    val tab = EditMusicDataResult.MusicTabInfo()
                    tab.id = it.id
                    tab.imageUrl = it.iconUrl
                    tab.name = it.name
                    list.add(tab)
                }
                list
            }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doOnSubscribe { disposables.add(it) }
            ?.subscribe({
                val list = ArrayList<EditMusicDataResult.MusicTabInfo>()
                // DEFAULT is always placed at index 0, and selectMusic reads tabs[0].id as the
                // default tab.
                list.add(EditMusicDataResult.MusicTabInfo.DEFAULT)
                list.addAll(it)
                tabs.value = list
                infof(TAG, "requestMusicTab %s", it)
            }, {
                // On error the tab bar still gets the DEFAULT tab alone.
                val list = ArrayList<EditMusicDataResult.MusicTabInfo>()
                list.add(EditMusicDataResult.MusicTabInfo.DEFAULT)
                tabs.value = list
                errorWithThrowable(TAG, "requestMusicTab", it)
            })
    }

    // 刷新音乐列表选择中音乐
    fun selectMusic(currentMusicItem: MusicInfo) { // 已经修改了musicList
        // Is -1 while tabs holds no value yet, which routes the call to the fallback branch below.
        val default = tabs.value?.get(0)?.id ?: -1
        if (default != -1) {
            // The cached list is edited in place when it is mutable. Otherwise a new list starts.
            val list = musicListsByTab[default]?.value as? MutableList<MusicInfo> ?: arrayListOf()
            // The first pick inserts at index 1 and later picks overwrite it, for example [none,
            // x] becomes [none, A, x] and then [none, B, x].
            if (currentMusic != null && list.size > 1) { // 修改musicList top1元素
                currentMusic = currentMusicItem
                currentMusicItem.selected = true
                currentMusicItem.state = 2
                list[1] = currentMusicItem
            } else { // 列表添加musicList top1元素
                // Adding the placeholder first makes sure the track lands at index 1.
                if (list.isEmpty()) {
                    list.add(emptyMusic)
                    info(TAG, "MusicList isEmpty??")
                }
                list.add(1, currentMusicItem)
                currentMusicItem.selected = true
                currentMusicItem.state = 2
                currentMusic = currentMusicItem
                emptyMusic.selected = false
            }
            // setValue is synchronous, so selectMusic must be called on the main thread.
            musicListsByTab.getOrPut(default) { MutableLiveData() }.value = list
            // The visible list is refreshed from the current tab, which may be a tab other than
            // the default.
            musicList.value = musicListsByTab[currentTabId]?.value
        } else {
            currentMusic = if (currentMusic == null) {
                currentMusicItem
            } else {
                currentMusic
            }
            // A track that is not yet in the list is appended at the end. Otherwise index 1 is
            // replaced if the list has more than one entry.
            if (musicList.value?.contains(currentMusic!!) == false) {
                (musicList.value as? MutableList<MusicInfo>)?.add(currentMusic!!)
            } else {
                if ((musicList.value?.size ?: 0) > 1) {
                    (musicList.value as? MutableList<MusicInfo>)?.set(1, currentMusicItem)
                }
            }
            currentMusic = currentMusicItem // 更新选中的item Top1
            currentMusicItem.selected = true

            emptyMusic.selected = false

            // Assigning the same list again notifies observers of the in-place edits.
            musicList.value = musicList.value
        }
    }

    fun changeTab(tabId: Int) {
        // Set before fetching so that the response for this tab is copied into musicList.
        this.currentTabId = tabId
        // 如果不包含指定tab已加载的音乐列表，则需要重新请求获取音乐列表
        if (!musicListsByTab.containsKey(tabId)) {
            // A new tab starts at cursor 0 with an empty list, so the view shows an empty list
            // until the response arrives.
            cursorsByTab[tabId] = 0L
            musicListsByTab[tabId] = MutableLiveData()
            // 默认tab将第一个元素设置为【无音乐】功能，网络请求结果返回时，需要注意处理
            val list = arrayListOf<MusicInfo>()
            musicListsByTab[tabId]!!.value = list
            MLog.info(TAG, "clear tabId %s, mCurrentMusicList %s", tabId, list)
            requestEditMusicData(false, tabId)
        } else {
            // 从缓存中获取也可能为空（可能上一次获取数据失败，为了连续多次切换tab时，重新获取数据）
            val isEmpty = musicListsByTab[tabId]?.value?.isEmpty() ?: false
            if (isEmpty) {
                MLog.info(TAG, "tab %s size == 0", tabId)
                requestEditMusicData(false, tabId)
            } else {
                MLog.info(TAG, "changeTab tabId %s, mCurrentMusicList %s", tabId, musicListsByTab[tabId]!!.value)
            }
        }
        // The entry is sure to exist here, but its value may still be null.
        musicList.value = musicListsByTab[tabId]!!.value
    }

    fun getCurrentMusicAtPosition(): MusicInfo? {
        return if (currentPosition.position == -1) {
            null
        } else {
            // 0:全部，-1：收藏，其他id：分类
            if (currentPosition.tabId == -1) {
                // For example, position 3 with 5 visible items returns item 3. If the position is
                // out of range, the lookup falls through to musicListsByTab under tabId -1.
                val size = musicList.value?.size ?: -1
                if (size > 0 && currentPosition.position < size) {
                    return musicList.value?.get(currentPosition.position)
                }
            }
            musicListsByTab[currentPosition.tabId]?.value?.let { list ->
                return if (currentPosition.position < list.size) {
                    list[currentPosition.position]
                } else {
                    null
                }
            }
            null
        }
    }
    fun getMusicListValue(): List<MusicInfo>? = musicList.value

    fun getMusicItem(musicId: Long, tabId: Int): MusicItem? {
        return null
    }

    // 获取游标
    fun getCursor(tabId: Int?): Long {
        // A null tab returns 0 without storing anything.
        if (tabId == null) {
            return 0L
        }
        if (!cursorsByTab.containsKey(tabId)) {
            cursorsByTab[tabId] = 0L
        }
        return cursorsByTab[tabId]!!
    }

    fun getTabsValue(): List<EditMusicDataResult.MusicTabInfo> {
        // Returns an empty list until the first tab response arrives.
        return tabs.value ?: arrayListOf()
    }

    // 添加空选项
    fun initEmptyMusic() {
        this.emptyMusic.id = (-100).toLong()
        // Reads a string resource, so BasicConfig must have its app context before the ViewModel
        // is created.
        val context = BasicConfig.getInstance().appContext
        emptyMusic.name = context.getString(R.string.edit_music_edit_view_no_music)
        emptyMusic.selected = true
        // Before any fetch returns, the view shows only the selected "no music" entry.
        musicList.value = mutableListOf(emptyMusic)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the fetch subscriptions added through doOnSubscribe, so pending responses do
        // not update a cleared model.
        disposables.clear()
    }

    companion object {
        @Suppress("ObjectPropertyName")
        const val NORMAL_TAB_ID = 0

        private const val TAG = "MusicEditViewModel"
    }
}
