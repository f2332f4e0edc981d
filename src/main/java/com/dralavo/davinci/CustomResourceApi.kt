/*
 * Implements the imported resource repository by passing each request straight to a Retrofit
 * service built from the shared instance in RetrofitHolder. Each method returns a Call that has
 * not run yet, so the caller decides whether to execute it or enqueue it.
 */
package com.dralavo.davinci

import com.dralavo.davinci.editor.module.bean.BgResult
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.bean.StickerResult
import app.sticker.api.ResourceService as ResourceRepository
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

class CustomResourceApi : ResourceRepository {

    /**
     * Created once per instance from the shared Retrofit, so the base URL, interceptor and
     * converter all come from RetrofitHolder.
     */
    private val service: ResourceService = RetrofitHolder.retrofit.create(ResourceService::class.java)

    override fun getCategories(): Call<Result<CategoryResult>> {
        return service.getCategories()
    }

    override fun getBackgrounds(cateType: String, page: Int): Call<Result<BgResult>> {
        return service.getBackgrounds(cateType, page)
    }

    override fun getStickers(cateType: String, page: Int): Call<Result<StickerResult>> {
        return service.getStickers(cateType, page)
    }

    /**
     * remote api of the categories, backgrounds and stickers
     *
     */
    interface ResourceService {

        @GET("commom/apiCustom.php?funcName=getCustomCate")
        fun getCategories(): Call<Result<CategoryResult>>

        /**
         * The num query fixes each page at 20 items; type and page are appended as further query
         * parameters.
         */
        @GET("commom/apiCustom.php?funcName=getCustomPicByType&num=20")
        fun getBackgrounds(@Query("type") cateType: String, @Query("page") page: Int): Call<Result<BgResult>>

        @GET("commom/apiCustom.php?funcName=getStickerByType&num=20")
        fun getStickers(@Query("type") cateType: String, @Query("page") page: Int): Call<Result<StickerResult>>
    }
}
