package com.dralavo.davinci.editor.module

import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.gallery.LocalImageRepository
import com.dralavo.davinci.editor.DavinciRegistry
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.CategoryItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The backgrounds of the editor (shared by the activity's panels): categories and the pages of
 * each from the resource server, the local pictures, and the chosen background.
 */
class BackgroundViewModel : ViewModel() {

    private val categories = MutableLiveData<List<CategoryItem>>()
    private val lists = HashMap<String, MutableLiveData<List<BgItem>>>()
    private val selected = MutableLiveData<BgItem?>()
    private val ready = MutableLiveData<Boolean>()
    private val refresh = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()

    fun selectBg(item: BgItem?) {
        selected.value = item
    }

    fun selectedBg(): LiveData<BgItem?> = selected

    fun pagerReady(): MutableLiveData<Boolean> = ready

    fun categoryList(): LiveData<List<CategoryItem>> = categories

    fun bgList(type: String): MutableLiveData<List<BgItem>> = lists.getOrPut(type) { MutableLiveData() }

    /** Asks to load the local pictures again (after the read permission is given). */
    fun localRefresh(): MutableLiveData<Boolean> = refresh

    fun loadCategories(): LiveData<LoadStatus> {
        val status = MutableLiveData<LoadStatus>()
        DavinciRegistry.getService()?.getCategories().load(status, { 1 }) {
            categories.value = listOf(CategoryItem().apply { cateId = LOCAL_TYPE; cateName = LOCAL_NAME }) +
                (it.bgCategory ?: emptyList<CategoryItem>())
        }
        return status
    }

    /** Page 1 replaces the list of the type, later pages add to it. */
    fun loadBgList(type: String, page: Int): LiveData<LoadStatus> {
        val status = MutableLiveData<LoadStatus>()
        DavinciRegistry.getService()?.getBackgrounds(type, page).load(status, { it.totalPageCount }) {
            val list = if (page <= 1) ArrayList() else ArrayList(bgList(type).value ?: emptyList())
            list.addAll(it.list ?: emptyList<BgItem>())
            bgList(type).value = list
        }
        return status
    }

    /** The pictures on the device, newest first, as local backgrounds (type 3). */
    fun loadLocalBgList(type: String): LiveData<LoadStatus> {
        val status = MutableLiveData(LoadStatus(LoadStatus.LOADING))
        disposables.add(LocalImageRepository.loadImages(true, MediaStore.Images.Media.MIME_TYPE + " != ?", arrayOf("image/gif"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ images ->
                bgList(type).value = images.map { image -> BgItem().apply { this.type = 3; localUrl = image.path; coverUrl = image.path } }
                status.value = LoadStatus(LoadStatus.SUCCESS, 1)
            }, { status.value = LoadStatus(LoadStatus.FAILURE) }, { status.value = LoadStatus(LoadStatus.SUCCESS, 1) }))
        return status
    }

    override fun onCleared() {
        disposables.clear()
    }

    companion object {
        /** The first tab: the album and clear entries and the device's pictures. */
        const val LOCAL_TYPE = "local"
        const val LOCAL_NAME = "Local"
    }
}
