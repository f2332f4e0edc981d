/*
 * Declares the Retrofit endpoints for the pro editor: the effect category list, a paged effect
 * list for one category, and fonts looked up by name. Each method returns an unexecuted Call, so
 * the caller decides when and on which thread it runs.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report

import com.ai.fly.base.bean.GetFontByNameResult
import com.ai.fly.base.bean.RestResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface EffectApi {

    /**
     * 获取所有特效分类
     */
    @GET("/index.php?r=umake/getProEditCate")
    fun fetchAllEffectCategory(): Call<EffectCategoryResponse>

    /**
     * type: 分类, page: 页码, num: 每页数量
     */
    @GET("/index.php?r=umake/ProEditEffectsByCate")
    fun fetchEffectListByCategory(@Query("type") type: String?, @Query("page") page: Int, @Query("num") num: Int): Call<EffectListResponse>


    /**
     * 根据字体名获取字体
     */
    @GET("/index.php?r=vfly/getFontByName")
    fun getFontByNamesList(@Query("font_names") fontNames: String?):  Call<RestResponse<List<GetFontByNameResult>>>

}
