/*
 * Declares the Retrofit routes for background templates. Two GET routes list the category names
 * and fetch a category's videos one page at a time. Two form POST routes register a background
 * video and post a made template, each with its fields passed as a map.
 */
package com.dralavo.templatemaker.bgcategory

import com.ai.fly.base.bean.BasicRestResponse
import com.ai.fly.base.bean.RestResponse
import com.dralavo.templatemaker.bean.TmpBgVideoPage
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import response.BgVideoResult
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The PHP routes of the background templates: their categories and videos, register an uploaded background video, post a template made on one. */
interface BgCategoryApi {
    @GET("/index.php?r=tmpbg/getBgVideoCate")
    fun getBgVideoCate(): Observable<RestResponse<List<String>>>

    /**
     * page counts from 1, as TmpBgCategoryActivity asks for page 1.
     */
    @GET("/index.php?r=tmpbg/getBgVideoByCate")
    fun getBgVideoByCate(@Query("category") category: String?, @Query("page") page: Int): Observable<RestResponse<TmpBgVideoPage>>

    /**
     * Each map entry is sent as one form field.
     */
    @FormUrlEncoded
    @POST("/index.php?r=tmpbg/postBgVideo")
    fun postBgVideo(@FieldMap map: Map<String, String>): Observable<BgVideoResult>

    @FormUrlEncoded
    @POST("/index.php?r=tmpbg/postUserMakeEffect")
    fun postUserMakeEffect(@FieldMap map: Map<String, String>): Observable<UserMakeEffectRsp>

    /**
     * The response to posting a made template. Its data carries the new post's id under "momid".
     */
    class UserMakeEffectRsp : BasicRestResponse() {
        @SerializedName("data")
        var data: Data? = null

        data class Data(@SerializedName("momid") var momId: Long = 0)
    }
}
