package com.ai.fly.material.home

import android.app.Activity
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.material.home.bean.GetBannerCateRsp
import com.ai.fly.material.home.bean.GetMaterialListRsp
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.arch.repository.FetchPolicy
import io.reactivex.Observable
import resource.Resource

/** The templates of the home tab. */
interface MaterialHomeService {
    fun getHomeMaterialList(page: Int, size: Int, category: String?, extra: String?, policy: FetchPolicy): Observable<Resource<GetMaterialListRsp>>

    fun getBannerCategory(useCache: Boolean): Observable<Resource<GetBannerCateRsp>>

    fun getNewUserTop4Materials(mediaSource: String): Observable<RestResponse<List<MaterialItem>>>

    /** Opens the templates of a category (the home tab's template list); from names the page that asked. */
    fun startCategoryActivity(activity: Activity?, category: String?, from: String?)
}
