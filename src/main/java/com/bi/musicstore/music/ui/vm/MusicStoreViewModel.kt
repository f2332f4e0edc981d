/*
 * Fetches categories, pages of music for a category and pages of search results from a remote
 * repository, and each call returns its own new LiveData that a viewModelScope coroutine fills
 * once. A response counts as success only when its code is zero or more and its data is non-null.
 * A missing response becomes code -1 for categories or -49 for lists. List calls wrap results in
 * MSLoadStatus success or error, and the view model subscribes to Sly on creation and unsubscribes
 * in onCleared.
 */
package com.bi.musicstore.music.ui.vm

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.ui.repo.MusicStoreRepository
import com.bi.musicstore.music.utils.MSLoadStatus

import kotlinx.coroutines.launch

import tv.athena.core.sly.Sly

class MusicStoreViewModel(app: Application) : MSBaseViewModel(app) {

    private val mRepository = MusicStoreRepository()

    init {
        Sly.subscribe(this)
    }

    /**
     * On failure nothing is posted, so the returned LiveData stays empty and observers never get a
     * value.
     */
    fun fetchCategory(): LiveData<List<MusicCategory>> {
        val result = MutableLiveData<List<MusicCategory>>()
        viewModelScope.launch {
            val response = mRepository.fetchCategory()
            val categories = response?.data
            val code = response?.code ?: -1
            if (code >= 0 && categories != null) {
                // 成功加载到了数据
                result.postValue(categories)
                return@launch
            }
        }
        return result
    }

    /**
     * nextCursor is passed through for paging, and error data still carries categoryId so the
     * observer can tell which category failed.
     */
    fun fetchMusicList(categoryId: Int, nextCursor: Long?): LiveData<MSLoadStatus<MusicListData>> {
        val result = MutableLiveData<MSLoadStatus<MusicListData>>()

        viewModelScope.launch {
            val response = mRepository.fetchMusicList(categoryId, nextCursor)
            val musicList = response?.data
            val code = response?.code ?: -49
            if (code >= 0 && musicList != null) {
                // 成功加载到了数据
                result.postValue(
                    MSLoadStatus.success(
                        MusicListData(musicList.dataList, categoryId, musicList.nextCursor, musicList.isEnd)
                    )
                )
                return@launch
            } else {
                // The error text appends the code, so a null response gives "Unknown Error(-49)".
                val message = response?.msg ?: "Unknown Error"
                result.postValue(
                    MSLoadStatus.error(
                        "$message(${code})",
                        MusicListData(categoryId = categoryId)
                    )
                )
            }
        }

        return result
    }

    override fun onCleared() {
        super.onCleared()
        Sly.unSubscribe(this)
    }

    /**
     * Results here are tagged with categoryId -99 in both the success data and the error data.
     */
    fun searchMusicList(
        searchKeyword: String,
        nextCursor: Long?
    ): LiveData<MSLoadStatus<MusicListData>> {
        val result = MutableLiveData<MSLoadStatus<MusicListData>>()
        viewModelScope.launch {
            val response = mRepository.searchMusic(searchKeyword, nextCursor)
            val musicList = response?.data
            val code = response?.code ?: -49
            if (code >= 0 && musicList != null) {
                // 成功加载到了数据
                result.postValue(
                    MSLoadStatus.success(
                        MusicListData(musicList.dataList, -99, musicList.nextCursor, musicList.isEnd)
                    )
                )
                return@launch
            } else {
                val message = response?.msg ?: "Unknown Error"
                result.postValue(
                    MSLoadStatus.error(
                        "$message($code)",
                        MusicListData(categoryId = -99)
                    )
                )
            }
        }
        return result
    }
}
