/*
 * Loads device music through the repository in viewModelScope and publishes it on one LiveData
 * that observers keep watching.
 */
package com.bi.musicstore.music.ui.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.ui.repo.MusicLocalRepository

import kotlinx.coroutines.launch

class MusicLocalViewModel(appContext: Application): MSBaseViewModel(appContext) {

    private val mRepository = MusicLocalRepository(appContext)

    val localMusicListLiveData: MutableLiveData<List<MusicItem>> = MutableLiveData()

    fun loadLocalMusic(minDurationMs: Long, maxDurationMs: Long) {
        viewModelScope.launch {
            val result = mRepository.queryLocalMusic(minDurationMs, maxDurationMs)
            // postValue hands the list to the main thread whatever thread the coroutine resumes
            // on, and each load replaces the earlier list.
            localMusicListLiveData.postValue(result)
        }
    }
}
