/*
 * Connects IMusicService to the WUP music API and the file upload service. Each call maps its
 * WupResult through ok, which turns a negative code or missing data into an exception. blocking
 * then waits for the first item and folds any error into a MusicResult with code -1. A successful
 * post is also recorded with the uploaded music service.
 */
package com.bi.musicstore.music

import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.FileUploadService
import com.bi.basesdk.upload.MusicFileMeta
import com.bi.musicstore.music.ZCOMM.MusicListReq
import com.bi.musicstore.music.ZCOMM.MusicMenuReq
import com.bi.musicstore.music.ZCOMM.PostMusicReq
import com.bi.musicstore.music.ZCOMM.SearchMusicReq
import com.bi.musicstorewrapper.IUploadedMusicService
import com.bi.musicstorewrapper.MusicMapper
import com.dralavo.net.wup.converter.WupResult
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis

/**
 * The host's music service: categories, lists, search and posts through the app's WUP server,
 * uploads through the app's file upload service. The IMusicService calls block; the store calls
 * them on Dispatchers.IO. An upload runs on an IO thread and reports through its listener.
 */
class MusicServiceImpl : IMusicService {

    /**
     * Built on first use from CommonService's WUP Retrofit; the !! throws when that service is not
     * registered, and since lazy keeps only a successful value, later accesses try again.
     */
    private val api: MusicServerApi by lazy {
        Axis.getService(CommonService::class.java)!!.getRetrofit(ServerApiType.WUP).create(MusicServerApi::class.java)
    }

    fun fetchCategoryRx(): Observable<List<MusicCategory>> =
            api.getMusicMenu(MusicMenuReq()).map { MusicMapper.toCategories(ok(it)) }

    /**
     * copy stamps the requested categoryId onto the mapped page, so the result names the category
     * it was fetched for.
     */
    fun fetchMusicListRx(categoryId: Int, cursor: Long?): Observable<MusicListData> =
            api.getMusicList(MusicListReq().apply {
                iType = categoryId
                // A null cursor is sent as 0, the start of the list.
                lNextId = cursor ?: 0
            }).map { MusicMapper.toMusicListData(ok(it)).copy(categoryId = categoryId) }

    override fun fetchCategory(): MusicResult<List<MusicCategory>> = blocking(fetchCategoryRx())

    override fun fetchMusicList(categoryId: Int, cursor: Long?): MusicResult<MusicListData> =
            blocking(fetchMusicListRx(categoryId, cursor))

    override fun searchMusic(keyword: String, cursor: Long?): MusicResult<MusicListData> =
            blocking(api.searchMusic(SearchMusicReq().apply {
                sKeyword = keyword
                // As with lists, a null cursor becomes 0 so the search starts from its first page.
                lNextId = cursor ?: 0
            }).map { MusicMapper.toSearchResult(ok(it)) })

    /** Posts an uploaded music (broadcast = its uploaded URL) and keeps it in the uploaded music list. */
    override fun postMusic(musicItem: MusicItem, broadcast: String): MusicResult<PostData> =
            blocking(api.postMusic(PostMusicReq().apply {
                sName = musicItem.name ?: ""
                sSinger = musicItem.singer ?: ""
                sMusicUrl = broadcast
                // The item's Long duration is narrowed to Int for the request.
                iDuration = musicItem.musicDuration.toInt()
                sPicUrl = musicItem.imgUrl ?: ""
            }).map {
                // ok throws before the insert when the server rejects the post, so a failed post
                // records nothing locally.
                val id = ok(it).lId
                // When no uploaded music service is registered, the insert is skipped and the post
                // still succeeds; null name, path and cover become empty strings.
                Axis.getService(IUploadedMusicService::class.java)?.insert(MusicFileMeta(musicItem.name ?: "",
                        broadcast, musicItem.musicPath ?: "", musicItem.musicDuration), musicItem.imgUrl ?: "")
                PostData(id)
            })

    override fun uploadFile(path: String, listener: MSUploadListener) {
        val service = Axis.getService(FileUploadService::class.java)
        // Without an upload service the listener fails at once, on the calling thread, with code
        // -1.
        if (service == null) {
            listener.onFailed(-1, "no upload service", null)
            return
        }
        // takeUntil checks isCancel after each event has been passed on, so the event that finds
        // the job cancelled is still delivered before the stream completes.
        service.uploadFileWithProgress(path)
                .subscribeOn(Schedulers.io())
                .takeUntil { listener.isCancel() }
                .subscribe({
                    // A completed event passes its URL as both arguments. Otherwise progress is
                    // current over total, e.g. 512 of 2048 bytes gives 0.25, and a total of 0
                    // gives 0 instead of a float division by zero.
                    if (it.completed) listener.onSuccess(it.url ?: "", it.url ?: "")
                    else listener.onProgress(if (it.totalSize > 0) it.currentSize * 1f / it.totalSize else 0f)
                }, { listener.onFailed(-1, it.message, it) })
    }

    private fun <T> ok(result: WupResult<T>): T {
        // For example, code -3 throws "server code -3"; a code of 0 or more with data passes the
        // data through.
        if (result.code < 0 || result.data == null) throw IllegalStateException("server code ${result.code}")
        return result.data
    }

    /**
     * blockingFirst waits on the calling thread for the first item; errors from the chain, ok's
     * exception and an empty stream all reach the catch.
     */
    private fun <T> blocking(call: Observable<T>): MusicResult<T> = try {
        MusicResult(data = call.blockingFirst())
    } catch (e: Throwable) {
        MusicResult(code = -1, msg = e.message, exception = e)
    }
}
