/*
 * Supplies the subscription goods for the material flow through goodsLiveData. loadGoods posts
 * goods already held in SubGoodsLoader.lockGoods when present, and otherwise requests them from
 * the server using pageNo and sourceType. handleGoodsResult then posts the server data, or the
 * empty goods from SubGoodsLoader when the reply has none. Set sourceType and pageNo before
 * calling loadGoods, since the request reads them.
 */
package com.ai.fly.pay.inapp.subscribe.material

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.pay.inapp.GoodsApi
import com.ai.fly.pay.inapp.GoodsResponse
import com.ai.fly.pay.inapp.GoodsResponse.GoodsData
import com.ai.fly.pay.inapp.checkGoodsResult
import com.ai.fly.pay.inapp.subscribe.SubGoodsLoader
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.NetResult
import com.dralavo.log.Logger

import tv.athena.core.axis.Axis

class MaterialSubGoodsViewModel(application: Application) : BaseAndroidViewModel(application) {

    val goodsLiveData = MutableLiveData<GoodsData>()

    var sourceType = -1
    var pageNo = 1

    /**
     * Built on first use from the CommonService Retrofit for the PHP server; the !! throws if no
     * CommonService is registered.
     */
    val gpGoodsApi: GoodsApi by lazy {
        Axis.getService(CommonService::class.java)!!
                .getRetrofit(ServerApiType.PHP)
                .create(GoodsApi::class.java)
    }

    fun loadGoods() {
        val lockResponse = SubGoodsLoader.lockGoods
        if (lockResponse != null) {
            Logger.log("SubGoods material getPreload")
            goodsLiveData.postValue(lockResponse)
        } else {
            newCall(gpGoodsApi.getSubGoods(pageNo, sourceType), ::handleGoodsResult)
        }
    }

    private fun handleGoodsResult(result: NetResult<GoodsResponse>?) {
        checkGoodsResult(result, "material_lock")
        val bean = result?.data
        val netGoodsResponse = bean?.code
        // The elvis binds before the comparison, so a missing code counts as -1; a code of 0 or
        // below also falls through to the defaults.
        if (netGoodsResponse ?: -1 > 0 && result != null) {
            val netGoodsData = result.data?.data
            if (netGoodsData != null) {
                goodsLiveData.postValue(netGoodsData)
                Logger.log("SubGoods material get new")
                return
            }
        }
        // No usable goods from the server: fall back to the default goods
        Logger.log("SubGoods material setDefault")
        applyDefaultGoods()
    }

    fun applyDefaultGoods() {
        // Uses postValue, so this can be called from any thread.
        goodsLiveData.postValue(SubGoodsLoader.getEmptyGoods())
    }

}
