/*
 * Serves the home tab's templates, banners and categories from the PHP server's vfly routes
 * through one Retrofit API built on first use. The list and banner calls go through fetch, which
 * wraps each answer in a Resource saying where it came from. fetch also writes good answers to a
 * JSON cache under a key, for a later ONLY_CACHE call or an error fallback to read. The top 4 call
 * is passed straight through.
 */
package com.ai.fly.material.home

import android.app.Activity
import android.content.Intent
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.base.bean.BasicRestResponse
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.base.repository.BaseRepository
import com.ai.fly.base.repository.CacheType
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.material.home.bean.GetBannerCateRsp
import com.ai.fly.material.home.bean.GetMaterialListRsp
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.arch.repository.DataFrom
import com.dralavo.arch.repository.FetchPolicy
import io.reactivex.Observable
import resource.Resource
import retrofit2.http.GET
import retrofit2.http.Query
import tv.athena.annotation.ServiceRegister

/** The home templates from the PHP server, each answer kept in the JSON cache for the next start. */
@ServiceRegister(serviceInterface = MaterialHomeService::class)
class MaterialHomeServiceImpl : BaseRepository(), MaterialHomeService {

    interface MaterialHomeApi {
        @GET("/index.php?r=vfly/getMaterialList")
        fun getMaterialList(@Query("page") page: Int, @Query("num") num: Int, @Query("cate") category: String?): Observable<GetMaterialListRsp>

        @GET("/index.php?r=vfly/getBannerCate")
        fun getBannerCate(): Observable<GetBannerCateRsp>

        @GET("/index.php?r=vfly/getNewUserTop4")
        fun getNewUserTop4(@Query("media_source") mediaSource: String): Observable<RestResponse<List<MaterialItem>>>
    }

    private val api: MaterialHomeApi by lazy { getRetrofit(ServerApiType.PHP).create(MaterialHomeApi::class.java) }

    /**
     * The cache key holds category and page, so each list page is kept apart; a null category
     * gives material_list_null_1 for page 1.
     */
    override fun getHomeMaterialList(page: Int, size: Int, category: String?, extra: String?, policy: FetchPolicy): Observable<Resource<GetMaterialListRsp>> =
        fetch(GetMaterialListRsp::class.java, "material_list_${category}_$page", policy) { api.getMaterialList(page, size, category) }

    /**
     * Always asks the network; useCache only decides whether a failure falls back to the kept
     * answer.
     */
    override fun getBannerCategory(useCache: Boolean): Observable<Resource<GetBannerCateRsp>> =
        fetch(GetBannerCateRsp::class.java, "material_banner_cate", FetchPolicy.ONLY_NET, useCache) { api.getBannerCate() }

    override fun getNewUserTop4Materials(mediaSource: String): Observable<RestResponse<List<MaterialItem>>> =
        api.getNewUserTop4(mediaSource)

    /** ONLY_CACHE reads the kept answer; ONLY_NET asks the server and keeps a good answer (or falls back to the kept one). */
    private fun <T : BasicRestResponse> fetch(type: Class<T>, key: String, policy: FetchPolicy, fallback: Boolean = false, net: () -> Observable<T>): Observable<Resource<T>> {
        val cache = getCacheFactory(CacheType.JSON).create(type, key)
        // fromCallable reads the cache on subscription, not now; any policy other than ONLY_CACHE
        // goes to the network.
        if (policy == FetchPolicy.ONLY_CACHE) {
            return Observable.fromCallable { Resource(DataFrom.Cache, cache.read(), null) }
        }
        return net().map {
            // Only code 0 is cached, so an error answer never replaces a good one, though it is
            // still returned.
            if (it.code == 0) cache.write(it)
            Resource<T>(DataFrom.NET, it, null)
        }.onErrorReturn { Resource(if (fallback) DataFrom.Cache else DataFrom.NET, if (fallback) cache.read() else null, it) }
    }

    override fun startCategoryActivity(activity: Activity?, category: String?, from: String?) {
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and closes the pages above it;
        // ext_category is what MaterialHomeFragment reads to select the tab.
        activity?.startActivity(Intent(activity, MainActivity::class.java).putExtra("ext_target_tab", "tab_home").putExtra("ext_category", category)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }
}
