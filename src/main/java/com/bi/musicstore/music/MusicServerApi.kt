/*
 * Declares four music store calls as Retrofit POSTs to the base URL's root, with WUP annotations
 * naming the remote function, the servant and where the user id comes from. Each returns an
 * Observable of a WupResult that the caller unwraps; MusicServiceImpl creates it from the WUP
 * Retrofit.
 */
package com.bi.musicstore.music

import com.ai.fly.base.service.ReportServiceImpl
import com.bi.musicstore.music.ZCOMM.MusicListReq
import com.bi.musicstore.music.ZCOMM.MusicListRsp
import com.bi.musicstore.music.ZCOMM.MusicMenuReq
import com.bi.musicstore.music.ZCOMM.MusicMenuRsp
import com.bi.musicstore.music.ZCOMM.PostMusicReq
import com.bi.musicstore.music.ZCOMM.PostMusicRsp
import com.bi.musicstore.music.ZCOMM.SearchMusicReq
import com.bi.musicstore.music.ZCOMM.SearchMusicRsp
import com.dralavo.net.wup.converter.WupMethod
import com.dralavo.net.wup.converter.WupResult
import com.dralavo.net.wup.converter.WupServant
import com.dralavo.net.wup.converter.WupUserId
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The music store's WUP functions, on the common servant, with the common user id. */
interface MusicServerApi {

    /**
     * The string in WupMethod, not the Kotlin name, names the server function, so the two may
     * differ and renaming one does not change the other.
     */
    @WupMethod("getMusicMenu")
    @WupServant("commui")
    @WupUserId(ReportServiceImpl.UserIdProvider::class)
    @POST("/")
    fun getMusicMenu(@Body req: MusicMenuReq): Observable<WupResult<MusicMenuRsp>>

    /**
     * The request carries the category as its type and a next id as the page cursor, as
     * MusicServiceImpl fills it.
     */
    @WupMethod("getMusicList")
    @WupServant("commui")
    @WupUserId(ReportServiceImpl.UserIdProvider::class)
    @POST("/")
    fun getMusicList(@Body req: MusicListReq): Observable<WupResult<MusicListRsp>>

    @WupMethod("searchMusic")
    @WupServant("commui")
    @WupUserId(ReportServiceImpl.UserIdProvider::class)
    @POST("/")
    fun searchMusic(@Body req: SearchMusicReq): Observable<WupResult<SearchMusicRsp>>

    /**
     * The response carries the new music's id, which MusicServiceImpl reads as lId.
     */
    @WupMethod("postMusic")
    @WupServant("commui")
    @WupUserId(ReportServiceImpl.UserIdProvider::class)
    @POST("/")
    fun postMusic(@Body req: PostMusicReq): Observable<WupResult<PostMusicRsp>>
}
