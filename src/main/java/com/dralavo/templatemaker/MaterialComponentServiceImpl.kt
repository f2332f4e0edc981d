/*
 * Implements MaterialComponentService and is registered under that interface. Launching delegates
 * to TmpBgCategoryActivity.start, and getCompositeMom passes the request unchanged to a Retrofit
 * API bound to the WUP server type.
 */
package com.dralavo.templatemaker

import android.content.Context
import com.ai.fly.base.repository.BaseRepository
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.wup.VF.CompositeMomReq
import com.ai.fly.base.wup.VF.CompositeMomRsp
import com.dralavo.net.wup.converter.WupResponse
import com.dralavo.templatemaker.bgcategory.TmpBgCategoryActivity
import com.dralavo.templatemaker.collection.ITmpBgCollectionApi
import io.reactivex.Observable
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = MaterialComponentService::class)
class MaterialComponentServiceImpl : BaseRepository(), MaterialComponentService{

    /**
     * 接口 API
     */
    private val tmpCollectionApi by lazy { getRetrofit(ServerApiType.WUP).create(ITmpBgCollectionApi::class.java) }

    override fun launchTmpBgCategoryActivity(context: Context) {
        TmpBgCategoryActivity.start(context)
    }

    /**
     * 模板合集
     */
    override fun getCompositeMom(req: CompositeMomReq): Observable<WupResponse<CompositeMomRsp>> {
        // The API object is created on first use through the lazy delegate, so the Retrofit setup
        // waits until the first request.
        return tmpCollectionApi.getCompositeMom(req)
    }
}
