/*
 * Implements the template service over Retrofit routes on the PHP server. The make-id lookups
 * return the API's Observables as they are. Effect lists are wrapped in Resource, with errors
 * turned into values. launchTemplateMakerWithSame turns the loaded components and the picked
 * inputs into a TemplateSessionConfig and starts the maker with it.
 */
package com.dralavo.templatemaker

import android.app.Activity
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.base.repository.BaseRepository
import com.ai.fly.base.repository.ServerApiType
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.arch.repository.DataFrom
import com.dralavo.templatemaker.bean.EffectConfig
import com.dralavo.templatemaker.bean.GetConfBymakeIdRsp
import com.dralavo.templatemaker.bean.GetEffectListByCateRsp
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import com.dralavo.templatemaker.bean.TmpBgVideo
import component.ComponentTask
import io.reactivex.Observable
import resource.Resource
import retrofit2.http.GET
import retrofit2.http.Query
import tv.athena.annotation.ServiceRegister

/** The custom templates on the PHP server: a made video's configuration and template, the effect panel's lists; opens the maker. */
@ServiceRegister(serviceInterface = TemplateService::class)
class TemplateServiceImpl : BaseRepository(), TemplateService {

    /**
     * The query strings name each route. Retrofit adds the method parameters as further query
     * fields.
     */
    interface TemplateApi {
        @GET("/index.php?r=umake/getConfByUmakeId")
        fun getConfByUmakeId(@Query("umake_id") makeId: String): Observable<GetConfBymakeIdRsp>

        @GET("/index.php?r=umake/getMaterialByUmakeId")
        fun getMaterialByUmakeId(@Query("umake_id") makeId: String): Observable<RestResponse<MaterialItem>>

        @GET("/index.php?r=umake/getEffectListByCate")
        fun getEffectListByCate(@Query("type") type: String?, @Query("page") page: Int, @Query("num") num: Int): Observable<GetEffectListByCateRsp>
    }

    /**
     * Created on first use from the PHP server's Retrofit.
     */
    private val api: TemplateApi by lazy { getRetrofit(ServerApiType.PHP).create(TemplateApi::class.java) }

    override fun getConfByUmakeId(makeId: String) = api.getConfByUmakeId(makeId)

    override fun getConfBySkyMediaUmakeId(makeId: String) = api.getMaterialByUmakeId(makeId)

    override fun launchTemplateMakerWithSame(activity: Activity, conf: GetConfBymakeIdRsp.Data, infos: List<ComponentTask<*>>, uris: List<Pair<String?, Int?>>) {
        // The background file is the path of the first component whose data is a TmpBgVideo; with
        // none, it is null.
        val bgPath = infos.firstOrNull { it.data is TmpBgVideo }?.getPath()
        // A missing background video gives the id 0.
        val builder = TemplateSessionConfig.Builder(conf.bgVideoInfo?.id ?: 0, bgPath)
        // Inputs are added in the order picked, and a missing type becomes 1.
        uris.forEach { builder.addEffectConfig(EffectConfig.Builder().setInputPath(it.first).setInputType(it.second ?: 1).build()) }
        TemplateMakerLauncher.start(activity, builder.build())
    }

    /**
     * Errors become a Resource that holds the throwable, so the Observable completes instead of
     * failing. The size goes out as the num query field.
     */
    override fun getEffectListByCate(type: String?, page: Int, size: Int): Observable<Resource<GetEffectListByCateRsp>> =
        api.getEffectListByCate(type, page, size).map { Resource(DataFrom.NET, it, null) }
            .onErrorReturn { Resource(DataFrom.NET, null, it) }
}
