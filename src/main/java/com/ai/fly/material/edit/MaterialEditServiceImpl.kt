/*
 * Turns each MaterialEditService call into one GET on the PHP server's vfly routes, declared in
 * MaterialEditApi and built once through BaseRepository's Retrofit. Every data and report method
 * hands back the Retrofit Observable untouched, so no request goes out until the caller
 * subscribes, and the caller picks the threads. start alone does no network work: it launches
 * MaterialEditActivity with the material id as an extra.
 */
package com.ai.fly.material.edit

import android.app.Activity
import android.content.Intent
import com.ai.fly.base.bean.BasicRestResponse
import com.ai.fly.base.bean.GetFontByNameResult
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.base.repository.BaseRepository
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.bi.basesdk.pojo.MaterialItem
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import tv.athena.annotation.ServiceRegister

/** Templates and their making reports on the PHP server; start opens [MaterialEditActivity]. */
@ServiceRegister(serviceInterface = MaterialEditService::class)
class MaterialEditServiceImpl : BaseRepository(), MaterialEditService {

    /**
     * Each method's arguments go out as the named query parameters; Retrofit leaves a parameter
     * out when its value is null, as platformResUrl may be.
     */
    interface MaterialEditApi {
        @GET("/index.php?r=vfly/getMaterialById")
        fun getMaterialById(@Query("bi_id") biId: String): Observable<RestResponse<List<MaterialItem>>>

        @GET("/index.php?r=vfly/reportMakeMaterial")
        fun reportMakeMaterial(@Query("bi_id") biId: String, @Query("status") status: Int): Observable<BasicRestResponse>

        @GET("/index.php?r=vfly/reportMaterialMakeDetail")
        fun reportMaterialMakeDetail(@Query("bi_id") biId: String, @Query("spend_time") spendTime: Int, @Query("cancel") cancel: Int): Observable<BasicRestResponse>

        @GET("/index.php?r=vfly/reportSourceDownload")
        fun reportSourceDownload(@Query("bi_id") biId: String, @Query("success") success: Int, @Query("res_type") resType: Int,
                                 @Query("duration") duration: Long, @Query("bi_url") biUrl: String, @Query("res_url") resUrl: String?): Observable<BasicRestResponse>

        @GET("/index.php?r=vfly/reportShareMaterial")
        fun reportShareMaterial(@Query("bi_id") biId: String, @Query("channel") channel: String): Observable<BasicRestResponse>

        @GET("/index.php?r=vfly/getFontByName")
        fun getFontByNamesList(@Query("font_names") fontNames: String): Observable<RestResponse<List<GetFontByNameResult?>>>
    }

    /**
     * Built on first use, then shared by every method of this instance.
     */
    private val api: MaterialEditApi by lazy { getRetrofit(ServerApiType.PHP).create(MaterialEditApi::class.java) }

    override fun getMaterialById(biId: String) = api.getMaterialById(biId)

    override fun start(activity: Activity?, biId: String?) {
        activity ?: return
        // A null activity is ignored, but a null biId is still put into the EXTRA_BI_ID extra
        // unchanged.
        activity.startActivity(Intent(activity, MaterialEditActivity::class.java).putExtra(MaterialEditActivity.EXTRA_BI_ID, biId))
    }

    override fun reportMakeMaterialLog(biId: String, status: Int) = api.reportMakeMaterial(biId, status)

    /**
     * spendTimeInSeconds goes out as spend_time in seconds as given; cancel is sent as the raw
     * integer.
     */
    override fun reportMaterialMakeDetail(biId: String, spendTimeInSeconds: Int, cancel: Int) =
        api.reportMaterialMakeDetail(biId, spendTimeInSeconds, cancel)

    /**
     * durationInMs is sent unchanged as duration, so the server gets milliseconds.
     */
    override fun reportSourceDownload(biId: String, success: Int, resType: Int, durationInMs: Long, biUrl: String, platformResUrl: String?) =
        api.reportSourceDownload(biId, success, resType, durationInMs, biUrl, platformResUrl)

    override fun getFontByNamesList(fontNames: String) = api.getFontByNamesList(fontNames)

    override fun reportShareMaterialLog(biId: String, channel: String) = api.reportShareMaterial(biId, channel)
}
