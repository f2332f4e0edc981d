package com.dralavo.davinci.editor.module

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dralavo.davinci.editor.DavinciRegistry
import com.dralavo.davinci.editor.module.bean.CategoryItem
import com.dralavo.davinci.editor.module.bean.StickerItem

/** The sticker categories and the pages of each from the resource server. */
class StickerViewModel : ViewModel() {

    private val categories = MutableLiveData<List<CategoryItem>>()
    private val lists = HashMap<String, MutableLiveData<List<StickerItem>>>()

    fun getCategoryList(): LiveData<List<CategoryItem>> = categories

    /** Loads the categories; the answer's state says how it goes. */
    fun getLoadStatus(): LiveData<LoadStatus> {
        val status = MutableLiveData<LoadStatus>()
        DavinciRegistry.getService()?.getCategories().load(status, { 1 }) {
            categories.value = it.stickerCategory ?: emptyList<CategoryItem>()
        }
        return status
    }

    fun getStickerList(type: String): MutableLiveData<List<StickerItem>> = lists.getOrPut(type) { MutableLiveData() }

    /** Page 1 replaces the list of the type, later pages add to it. */
    fun fetchStickerPage(type: String, page: Int): LiveData<LoadStatus> {
        val status = MutableLiveData<LoadStatus>()
        DavinciRegistry.getService()?.getStickers(type, page).load(status, { it.totalPageCount }) {
            val list = if (page <= 1) ArrayList() else ArrayList(getStickerList(type).value ?: emptyList())
            list.addAll(it.list ?: emptyList<StickerItem>())
            getStickerList(type).value = list
        }
        return status
    }
}
