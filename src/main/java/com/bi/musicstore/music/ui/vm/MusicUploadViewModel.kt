/*
 * Uploads a music file and then posts its metadata, reporting each stage on postLoadStatus: start,
 * progress, then success or error. Listener callbacks post status from any thread. On upload
 * success the returned key goes with the item to postMusic. Cancellation is a flag read through
 * isCancel and set by cancelPost or onCleared.
 */
package com.bi.musicstore.music.ui.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.bi.musicstore.music.MSUploadListener
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.ui.repo.MusicStoreRepository
import com.bi.musicstore.music.utils.MSLoadStatus

import kotlinx.coroutines.launch

class MusicUploadViewModel(application: Application) : MSBaseViewModel(application) {

    private val mRepository = MusicStoreRepository()

    val postLoadStatus: MutableLiveData<MSLoadStatus<Any>> = MutableLiveData()

    private var shouldCancelled = false
    fun cancelPost() {
        shouldCancelled = true
    }

    override fun onCleared() {
        super.onCleared()
        shouldCancelled = true
    }

    fun uploadMusic(item: MusicItem) {
        // A call is ignored while status is 1. value only shows what has already been delivered,
        // so a status just posted may not be seen yet.
        if (postLoadStatus.value?.status == 1) {
            return
        }
        // Resets the flag so that a cancel from an earlier upload does not stop this one.
        shouldCancelled = false
        postLoadStatus.postValue(MSLoadStatus.start())
        val listener = object : MSUploadListener {
            override fun isCancel(): Boolean {
                return shouldCancelled
            }

            override fun onFailed(responseCode: Int, msg: String?, ex: Throwable?) {
                ex?.printStackTrace()
                postLoadStatus.postValue(MSLoadStatus.error("Failed to upload file.${responseCode}"))
            }

            override fun onProgress(percent: Float) {
                postLoadStatus.postValue(MSLoadStatus.loading(percent))
            }

            // The key, not the url, is what postMusic sends as uploadUrl.
            override fun onSuccess(url: String, key: String) {
                postMusic(item, key)
            }
        }
        // musicPath must be non-null, or this throws after start has already been posted.
        mRepository.uploadFile(item.musicPath!!, listener)
    }

    private fun postMusic(item: MusicItem, uploadUrl: String) {
        viewModelScope.launch {
            val response = mRepository.postMusic(item, uploadUrl)
            val postData = response?.data
            val code = response?.code ?: -49
            if (code >= 0 && postData != null) {
                postLoadStatus.postValue(MSLoadStatus.success())
                return@launch
            } else {
                val message = response?.msg ?: "Unknown Error"
                postLoadStatus.postValue(
                    MSLoadStatus.error(
                        "${message}($code)"
                    )
                )
            }
        }
    }
}
