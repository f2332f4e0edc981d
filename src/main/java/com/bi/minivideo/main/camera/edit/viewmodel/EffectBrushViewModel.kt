/*
 * Loads effect categories from a remote source, turns them into local items, and downloads, checks
 * and unzips each effect's package. Screens observe two LiveData values: one with the overall load
 * state and one with per-item progress updates. A load runs through performLoadEffectData, which
 * keeps only categories with items this device supports. It marks packages already on disk whose
 * MD5 matches, then calls prepareLocalEffect for sticker categories. Item state is a number that
 * moves forward as the work proceeds: 1 download started, 2 downloading, 3 zip verified, 4
 * unzipping, 5 prepared, 6 failed. Tab switches cancel in-flight item work and reset items that
 * were not finished.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import android.app.Application
import android.os.Looper
import android.os.Parcelable
import android.util.ArrayMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bi.basesdk.util.StringUtils
import com.bi.basesdk.util.ZipUtils
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.edit.model.EffectCategory
import com.bi.minivideo.main.camera.edit.model.EffectItem
import com.bi.minivideo.main.camera.edit.model.EffectItemExtJson
import com.bi.minivideo.main.camera.edit.model.LocalEffectCategory
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem
import com.bi.minivideo.main.camera.edit.model.StickerGroupExpandJson
import com.bi.minivideo.main.camera.edit.repo.EffectRepository
import com.bi.minivideo.utils.SupportSoInfoConfig
import com.google.common.io.Files
import com.yy.mobile.http.download.DownloadMgr
import com.yy.mobile.util.MD5Utils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.pref.CommonPref
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.a_2
import io.reactivex.schedulers.Schedulers
import storage.StoragePaths
import java.io.File

/**
 * Holds the loaded categories and per-tab scroll state so they survive configuration changes; all
 * LiveData writes happen on the main thread.
 */
class EffectBrushViewModel(context: Application) : AndroidViewModel(context) {

    /**
     * Together with effectUrl, identifies the current source; setEffectSource reloads only when
     * one of the two changes.
     */
    private var selectedIndex = 0
    /**
     * The current category load; it is disposed before a new load starts, when a tab is left
     * during loading, and when the model is cleared.
     */
    var loadDisposable: Disposable? = null
    private var effectUrl: String = ""

    companion object {
        private const val TAG = "EffectBrushViewModel"
    }

    /**
     * Load state codes set here: 1 loading, 4 loaded, 5 empty or failed with a message resource, 0
     * cancelled by a tab switch.
     */
    val loadStateLiveData = MutableLiveData<ActionResult>()

    /**
     * Replaced only on the main thread after a load succeeds, so getIconsOf reads the last
     * completed load.
     */
    val categories: ArrayList<LocalEffectCategory> = ArrayList()

    var disposables = a_2()

    val effectItemLiveData = MutableLiveData<LocalEffectItem>()

    /**
     * Keyed by tab position, so a tab's saved Parcelable is restored when the user returns to that
     * tab.
     */
    val savedStates: ArrayMap<Int, Parcelable> = ArrayMap()

    fun getIconsOf(clickPos: Int): MutableList<LocalEffectItem> = categories[clickPos].icons

    fun getSavedState(id: Int): Parcelable? = savedStates[id]

    /**
     * For example, calling it twice with index 2 and the same URL loads once; changing either
     * value starts a fresh load.
     */
    fun setEffectSource(selectedIndex: Int, effectUrl: String) {
        if (this.effectUrl == effectUrl && this.selectedIndex == selectedIndex) {
            MLog.info(TAG, "Data No Changed")
            return
        }
        this.effectUrl = effectUrl
        this.selectedIndex = selectedIndex
        performLoadEffectData()
    }

    /**
     * An item with no extension JSON counts as supported; otherwise its dependOnDevice value
     * decides.
     */
    private fun isDeviceSupported(extJson: EffectItemExtJson?): Boolean {
        return if (extJson == null) {
            true
        } else {
            val supported = SupportSoInfoConfig.isDeviceSupport(extJson.dependOnDevice)
            supported
        }
    }

    /**
     * Called when leaving a tab: it saves the tab's state, drops all item downloads and restarts
     * the container, because a disposed container cannot take new work.
     */
    fun saveTabState(position: Int, ss: Parcelable) {
        savedStates[position] = ss
        MLog.info(TAG, "Leave Tab Category:")
        disposables.dispose()
        disposables = a_2()
        // A load interrupted here reports state 0, so observers do not stay stuck in the loading
        // state.
        if (loadDisposable?.isDisposed == false) {
            loadDisposable?.dispose()
            loadStateLiveData.value = ActionResult(0L, 0)
        }
        // Items of the left tab that were mid-download are set back to 0, so a later prepare
        // starts them again.
        refreshCategoryEffectDownloadState(position)
    }

    /**
     * States 1 (loading) and 4 (loaded) block a reload; 0, 5 or no value lets it run.
     */
    fun reloadEffects() {
        val stateValue = loadStateLiveData.value
        if (stateValue != null && (stateValue.state == 1L || stateValue.state == 4L)) {
            MLog.info(TAG, "is loading Effect Data! Skip")
        } else {
            performLoadEffectData()
        }
    }

    /**
     * Only one category load runs at a time: any earlier load is cancelled before state 1 is
     * posted.
     */
    private fun performLoadEffectData() {
        if (loadDisposable?.isDisposed == false) {
            loadDisposable?.dispose()
        }
        MLog.info(TAG, "Load %s Effect Data Start!", selectedIndex)
        loadStateLiveData.value = ActionResult(1L, 0)
        loadDisposable = EffectRepository.getInstance().fetchEffectData(effectUrl)
            .map {
                // Assumes the response has data; a null there ends in the error branch and posts a
                // failure state.
                convertToLocalEffects(it.data!!)
            }
            .doOnNext { categories ->
                if (categories.isNotEmpty()) {
                    // The debug item, when enabled, is placed first in the first category only.
                    addDebugEffect(categories[0])
                }
                categories.forEach { category ->
                    val extObj = category.category.getExtendObj()
                    // Only sticker categories start preparing their items as soon as they load;
                    // items in other categories keep their state from the conversion.
                    if (extObj?.type == StickerGroupExpandJson.StickerType.STICKER) {
                        category.icons.forEach {
                            prepareLocalEffect(it)
                        }
                    }
                }
            }
            .subscribeOn(Schedulers.c())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Runs on the main thread, so the list is swapped in one step for UI readers.
                categories.clear()
                categories.addAll(it)
                // An empty result counts as a finished load but reports the empty-data message
                // with state 5.
                if (it.isEmpty()) {
                    loadStateLiveData.value = ActionResult(5L, R.string.str_null_data)
                } else {
                    loadStateLiveData.value = ActionResult(4L, 0)
                }
                MLog.info(TAG, "Load %s Effect Data Success! Count: %s", selectedIndex, it.size)
            }, {
                // Any error in fetching, converting or preparing ends up here with a retry
                // message.
                loadStateLiveData.value = ActionResult(5L, R.string.no_data_click_refresh)
                MLog.error(TAG, "Load %s Effect Data Failed!", it, selectedIndex)
            })
    }

    /**
     * Takes one item through local check, download, MD5 check and unzip, posting progress to
     * effectItemLiveData on the way.
     */
    fun prepareLocalEffect(effectItem: LocalEffectItem) {
        val disposable = Observable.just(effectItem)
            .subscribeOn(Schedulers.c())
            .doOnNext {
                // The debug item skips download and points at the local debug folder, which
                // unzipEffect then scans in place.
                if (it.isDebug) {
                    it.state = 3
                    it.downloadPercent = 100
                    it.zipPath = StoragePaths.getEffectDir() + File.separator + "debug"
                }
            }
            .doOnNext {
                // A failed item gets another try by being reset to 0 before the checks below.
                if (it.state == 6) {
                    it.state = 0
                }
            }
            .doOnNext {
                val zipFile = File(it.getZipPath())
                // A zip already on disk with the expected MD5 skips the download and goes straight
                // to unzipping.
                if (it.state < 3 && zipFile.exists()) {
                    val fileMd5 = MD5Utils.fileMd5(zipFile)
                    if (fileMd5 == it.info.md5) {
                        it.state = 3
                        it.downloadPercent = 100
                        it.zipPath = zipFile.path
                        MLog.info(TAG, "prepareLocalEffect , Local zip is valid! Skip download! MD5 %s", it.info.md5)
                    } else {
                        MLog.info(TAG, "zip file md5 not match %s FileLength: %s ", fileMd5, zipFile.length())
                        zipFile.deleteOnExit()
                    }
                } else {
                    MLog.info(TAG, "zip file %s Not exists ", zipFile.name)
                }
            }.flatMap { item ->
                if (item.state >= 3) {
                    return@flatMap Observable.just(effectItem)
                }
                // Only a fresh item posts the start state 1; an item that is already downloading
                // keeps its state.
                if (item.state == 0) {
                    item.state = 1
                    postEffectUpdate(item)
                }
                DownloadMgr.getIns().downloadWithProgress(item.info.url, item.getZipPath())
                    .subscribeOn(Schedulers.c())
                    .map {
                        item.downloadPercent = it.mProgress
                        if (it.mIsDone && it.mFile != null) {
                            // An empty expected MD5 accepts any finished file without a hash
                            // check.
                            val verified = StringUtils.isEmpty(item.info.md5)
                            if (verified || item.info.md5 == MD5Utils.fileMd5(it.mFile)) {
                                item.zipPath = it.mFile.path
                                item.state = 3
                            } else {
                                MLog.error(TAG, "verify MD5 failure")
                                effectItem.state = 6
                            }
                        } else {
                            item.state = 2
                        }
                        item
                    }
            }.map {
            // Each progress emission passes through here, but only a verified zip gets unzipped.
            if (it.state == 3) {
                unzipEffect(it)
            }
            it
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                postEffectUpdate(it)
            }, {
                effectItem.state = 6
                postEffectUpdate(effectItem)
                MLog.error(TAG, "Download Failed! %s ", it, effectItem.info.md5)
            })
        disposables.b(disposable)
    }

    /**
     * Positions outside the list are ignored; the scan runs off the main thread and posts no
     * LiveData.
     */
    private fun refreshCategoryEffectDownloadState(position: Int) {
        if (position >= categories.size || position < 0) {
            return
        }
        Observable.just(categories[position].icons)
            .flatMapIterable {
                it
            }.doOnNext {
                markItemState(it)
            }
            .toList()
            .o(Schedulers.c())
            .subscribe({
                MLog.info(TAG, "Refresh Item State ")
            }, {
                MLog.warn(TAG, "Refresh Item State Failed", it)
            })
    }

    /**
     * Items at state 2 or below (started or mid-download) go back to 0; finished or failed items
     * keep their state.
     */
    private fun markItemState(item: LocalEffectItem) {
        if (item.isDebug) {
            item.state = 3
            item.downloadPercent = 100
            item.zipPath = StoragePaths.getEffectDir() + File.separator + "debug"
        } else if (item.state <= 2) {
            item.state = 0
            MLog.info(TAG, "Refresh Item State  md5: %s", item.info.md5)
        }
    }

    /**
     * Sets state 4 during extraction and 5 when done, or 6 if the zip yields no files.
     */
    private fun unzipEffect(item: LocalEffectItem) {
        // 解压
        MLog.info(TAG, "unzipEffect begin zipPath" + item.getZipPath())
        var unzipPath = ""
        if (item.isDebug) {
            unzipPath = item.getZipPath()
        } else {
            item.state = 4
            // For example, zip path effectDir/12/abc.zip with MD5 abc unzips into
            // effectDir/12/abc.
            unzipPath = File(item.getZipPath()).parent + File.separator + item.info.md5
            val nZipFileCount = ZipUtils.unzip(item.getZipPath(), unzipPath)
            if (nZipFileCount <= 0) {
                MLog.error(TAG, "unzipEffect unZip zipPath=" + item.getZipPath() + "nZipFileCount=" + nZipFileCount)
                item.state = 6
                return
            }
        }

        var ofEffectFile: File? = null
        var uiConfigFile: File? = null
        // Walks the tree breadth-first, so files nearer the root are found first.
        for (each in Files.fileTraverser().breadthFirst(File(unzipPath))) {
            if (!each.isFile) {
                continue
            }
            val name = each.name
            if (name.endsWith(".ofeffect")) {
                ofEffectFile = each
            }
            if ("uiinfo.conf" == each.name) {
                uiConfigFile = each
            }
            // The search stops once both files are found; if the same kind occurs again before
            // then, the later one wins.
            if (ofEffectFile != null && uiConfigFile != null) {
                break
            }
        }

        if (ofEffectFile != null && ofEffectFile!!.exists()) {
            item.unzipPath = unzipPath
            item.effectPath = ofEffectFile!!.absolutePath
            // Operation types "6" and "7" mark effects that carry sound.
            item.hasSound = "6" == item.info.operationType ||
                    "7" == item.info.operationType
        } else {
            MLog.error(TAG, "effect file not found [id:%d]", item.info.id)
            item.effectPath = ""
        }
        if (uiConfigFile != null && uiConfigFile!!.exists()) {
            item.uiConfigPath = uiConfigFile!!.absolutePath
        } else {
            MLog.warn(TAG, "uiconfig file not found")
        }
        // State 5 is set even when no .ofeffect file was found; in that case effectPath is empty.
        item.state = 5
        MLog.info(TAG, "Prepared Effect ID: %s MD5: %s", item.info.id, item.info.md5)
    }

    /**
     * LiveData value can only be set on the main thread, so calls from worker threads repost
     * themselves there.
     */
    private fun postEffectUpdate(item: LocalEffectItem) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            MLog.info(TAG, "update Effect MD5:%s State:%s  ", item.info.md5, item.state)
            effectItemLiveData.value = item
        } else {
            YYTaskExecutor.postToMainThread {
                postEffectUpdate(item)
            }
        }
    }

    /**
     * Stops both item preparation and any category load when the ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        loadDisposable?.dispose()
    }

    /**
     * Adds the debug item only when the preference switch is on and the debug folder exists and is
     * not empty.
     */
    private fun addDebugEffect(category: LocalEffectCategory) {
        val isDebugEffect = CommonPref.instance().getBoolean("conf_key_switch", false)
        val debugOfDir = StoragePaths.getEffectDir() + File.separator + "debug"
        val debugFile = File(debugOfDir)
        if (isDebugEffect && debugFile.exists()) {
            val files = debugFile.listFiles()
            if (files != null && files.isNotEmpty()) {
                val debugItem = LocalEffectItem()
                debugItem.isDebug = true
                debugItem.info = EffectItem().also {
                    it.thumb = "file:///android_asset/of_debug_local_effect.png"
                    it.name = "调试特效"
                }
                category.icons.add(0, debugItem)
                return
            }
        }
        MLog.warn(TAG, "no debug effect")
    }

    /**
     * Drops items this device does not support, and drops categories left with no items.
     */
    private fun convertToLocalEffects(response: List<EffectCategory>): List<LocalEffectCategory> {
        val categories = arrayListOf<LocalEffectCategory>()
        response.forEach { category ->
            val localCategory = LocalEffectCategory()
            localCategory.category = category
            category.icons.forEach { item ->
                val local = LocalEffectItem()
                local.setInfo(item)
                local.setCategoryId(category.id)
                if (!isDeviceSupported(local.getEffectItemExtJson())) {
                    MLog.debug(TAG, "covertLocalEffectList is not DeviceSupport localEffectItem=%s", local)
                    return@forEach
                } else {
                    // Zip location is effectDir/id/md5.zip, so a new MD5 for the same id gets a
                    // new file.
                    val effectZipPath = StoragePaths.getEffectDir() + File.separator + local.info.id + File.separator + local.info.md5 + ".zip"
                    val zipFile = File(effectZipPath)
                    if (zipFile.exists()) {
                        val md5 = MD5Utils.fileMd5(zipFile)
                        // A match marks the item as verified (state 3) with its zip and unzip
                        // paths set; a mismatch leaves it at its default state.
                        if (md5 == local.info.md5) {
                            local.state = 3
                            local.zipPath = zipFile.path
                            local.unzipPath = StoragePaths.getEffectDir() + File.separator + local.info.id + File.separator + local.info.md5
                        }
                    }
                    localCategory.icons.add(local)
                }
            }
            if (localCategory.icons.isEmpty()) {
                return@forEach
            } else {
                categories.add(localCategory)
            }
        }
        return categories
    }
}
