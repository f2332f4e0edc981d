/*
 * Wraps the music service for the store screens. Each suspend call switches to the IO dispatcher
 * and forwards to the service, while uploadFile forwards directly on the caller's thread.
 */
package com.bi.musicstore.music.ui.repo

import com.bi.musicstore.music.IMusicService
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MSUploadListener
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.MusicResult
import com.bi.musicstore.music.PostData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Music store repository
 *
 */
class MusicStoreRepository {

    /**
     * Resolved on first use; if it is null, every fetch returns null and uploadFile does nothing.
     */
    private val mService: IMusicService? by lazy { MSServices.musicService }

    suspend fun fetchCategory(): MusicResult<List<MusicCategory>>? {
        return withContext(Dispatchers.IO) { mService?.fetchCategory() }
    }

    suspend fun fetchMusicList(categoryId: Int, nextId: Long?): MusicResult<MusicListData>? {
        return withContext(Dispatchers.IO) { mService?.fetchMusicList(categoryId, nextId) }
    }

    suspend fun searchMusic(searchKeyword: String, nextCursor: Long?): MusicResult<MusicListData>? {
        return withContext(Dispatchers.IO) { mService?.searchMusic(searchKeyword, nextCursor) }
    }

    suspend fun postMusic(item: MusicItem, uploadUrl: String): MusicResult<PostData>? {
        return withContext(Dispatchers.IO) { mService?.postMusic(item, uploadUrl) }
    }

    /**
     * Not a suspend function; the listener is handed straight to the service.
     */
    fun uploadFile(filepath: String, listener: MSUploadListener) {
        mService?.uploadFile(filepath, listener)
    }
}
