/*
 * Defines the online gallery's data source and its Retrofit-backed implementation, registered
 * through ServiceRegister under the interface. Each call maps a successful network answer to a
 * network Resource with data and no error. A failure becomes a Resource with the error and no
 * data, so subscribers receive an item instead of onError.
 */
package com.dralavo.onlinegallery

import com.ai.fly.base.repository.BaseRepository
import com.ai.fly.base.repository.ServerApiType
import com.dralavo.arch.repository.DataFrom
import io.reactivex.Observable
import online.lanbetec.OnlineImageCateResponse
import online.lanbetec.OnlineImageListResponse
import resource.Resource
import retrofit2.http.GET
import retrofit2.http.Query
import tv.athena.annotation.ServiceRegister

/** The online gallery's server: its categories and the pictures of a category, a page at a time. */
interface OnlineGalleryInternal {
    fun getCategories(): Observable<Resource<OnlineImageCateResponse>>

    fun getGalleryList(type: String?, page: Int, size: Int): Observable<Resource<OnlineImageListResponse>>
}

@ServiceRegister(serviceInterface = OnlineGalleryInternal::class)
class OnlineGalleryInternalImpl : BaseRepository(), OnlineGalleryInternal {

    interface Api {
        @GET("/index.php?r=imglib/getCate")
        fun getCategories(): Observable<OnlineImageCateResponse>

        @GET("/index.php?r=imglib/getList")
        fun getList(@Query("type") type: String?, @Query("page") page: Int, @Query("num") size: Int): Observable<OnlineImageListResponse>
    }

    /**
     * Built on first use from the PHP server's Retrofit instance, then reused for every call.
     */
    private val api: Api by lazy { getRetrofit(ServerApiType.PHP).create(Api::class.java) }

    override fun getCategories(): Observable<Resource<OnlineImageCateResponse>> =
        api.getCategories().map { Resource(DataFrom.NET, it, null) }.onErrorReturn { Resource(DataFrom.NET, null, it) }

    override fun getGalleryList(type: String?, page: Int, size: Int): Observable<Resource<OnlineImageListResponse>> =
        api.getList(type, page, size).map { Resource(DataFrom.NET, it, null) }.onErrorReturn { Resource(DataFrom.NET, null, it) }
}
