/*
 * Serves the pro editor's data requests from the PHP backend through EffectApi, registered as
 * IProEditorServerApi. Each method runs its call synchronously and folds the outcome into a
 * FetchResult: a failed HTTP status keeps its code and message, a missing body or payload becomes
 * -83 "empty", and success becomes code 0 with the data.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report

import com.ai.fly.base.bean.GetFontByNameResult
import com.ai.fly.base.repository.BaseRepository
import com.ai.fly.base.repository.CacheType
import com.ai.fly.base.repository.ServerApiType
import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.ui.panel.download.FontInfo
import com.ai.material.pro.ui.panel.repo.FetchResult
import com.ai.material.pro.ui.panel.repo.IProEditorServerApi
import cache.CacheFactory
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IProEditorServerApi::class)
class ProEditorServerApiImpl : BaseRepository(), IProEditorServerApi {

    /**
     * Built from the PHP-type Retrofit instance that BaseRepository provides; all three requests
     * go through it.
     */
    private val api: EffectApi = getRetrofit(ServerApiType.PHP).create(EffectApi::class.java)

    private val cacheFactory: CacheFactory = getCacheFactory(CacheType.JSON)


    /**
     * Keeps only the name and path of each server result, in the same order.
     */
    private fun List<GetFontByNameResult>.toFontInfos() : List<FontInfo> {
        return map {
            FontInfo(
                it.fontName,
                it.fontPath,
            )
        }
    }

    override fun fetchAllEffectCategory(): FetchResult<List<EffectCategory>> {
        cacheFactory.create(
            EffectCategoryResponse::class.java,
            "fetchAllEffectCategory"
        )
        // execute() sends the request on the calling thread and blocks until the response arrives.
        val successRes = api.fetchAllEffectCategory().execute()

        if (!successRes.isSuccessful) {
            return FetchResult(successRes.code(), successRes.message(), true, 0, 0, null)
        }

        // A null body or null categories both give code -83; an empty list still counts as
        // success.
        val data = successRes.body()?.categories
            ?: return FetchResult(-83, "empty", true, 0, 0, null)

        return FetchResult(0, "success", true, 0, 0, data)
    }

    override fun fetchEffectListByCategory(
        type: String?,
        page: Int,
        num: Int
    ): FetchResult<List<EffectItem>> {
        cacheFactory.create(
            EffectListResponse::class.java,
            "getEffectListByCategory${type}_$page"
        )
        val response = api.fetchEffectListByCategory(type, page, num).execute()

        if (!response.isSuccessful) {
            return FetchResult(response.code(), response.message(), true, 0, 0, null)
        }

        val data = response.body()?.data
            ?: return FetchResult(-83, "empty", true, 0, 0, null)
        // Unlike the other methods, page and totalPageCount are copied from the payload; list may
        // still be null here even with code 0.
        return FetchResult(
            0,
            "success",
            true,
            data.page,
            data.totalPageCount,
            data.list
        )
    }

    override fun getFontByNamesList(fontNameStr: String): FetchResult<List<FontInfo>> {
        val response = api.getFontByNamesList(fontNameStr).execute()

        if (!response.isSuccessful) {
            return FetchResult(response.code(), response.message(), true, 0, 0, null)
        }

        // The font list sits in the generic RestResponse data field; a null body or null data
        // gives -83.
        val data = response.body()?.data
            ?: return FetchResult(-83, "empty", true, 0, 0, null)
        return FetchResult(
            0,
            "success",
            true,
            0,
            0,
            data.toFontInfos(),
        )
    }

}
