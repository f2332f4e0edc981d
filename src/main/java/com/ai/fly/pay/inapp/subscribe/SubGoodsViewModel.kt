/*
 * Delivers subscription goods to the UI through goodsLiveData. loadSubGoods first takes the goods
 * that SubGoodsLoader has already cached. Only when that cache is empty does it call the API
 * itself. When the request completes, the handler posts either the server goods or
 * SubGoodsLoader's default week/year goods, so observers receive a usable list even when the
 * request fails.
 */
package com.ai.fly.pay.inapp.subscribe

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.pay.inapp.GoodsApi
import com.ai.fly.pay.inapp.GoodsResponse
import com.ai.fly.pay.inapp.checkGoodsResult
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CallResult
import com.dralavo.log.Logger
import tv.athena.core.axis.Axis

/**
 * 订阅商品数据
 */
class SubGoodsViewModel(application: Application) : BaseAndroidViewModel(application) {
    /**
     * Builds a separate API instance here, in the same way as SubGoodsLoader.
     */
    val gpGoodsApi: GoodsApi by lazy {
        Axis.getService(CommonService::class.java)!!.
                getRetrofit(ServerApiType.PHP).
                create(GoodsApi::class.java)
    }

    /**
     * Written with postValue, so updates can come from any thread. An observer that is not active
     * only sees the latest value.
     */
    val goodsLiveData = MutableLiveData<GoodsResponse.GoodsData>()

    /**
     * 获取商品列表
     */
    fun loadSubGoods() {
        // Reads the cache without clearing it, so every load reuses the same preloaded goods until
        // SubGoodsLoader.clear runs.
        val goods = SubGoodsLoader.subGoods
        if (goods != null) {
            Logger.info("SubGoods getPreload")
            goodsLiveData.postValue(goods)
        } else {
            newCall(
                    gpGoodsApi.getSubscribeGoods(),
                    { handleSubGoodsResponse(this, it) }
            )
        }
    }

    fun postDefaultGoods() {
        goodsLiveData.postValue(SubGoodsLoader.getDefaultGoods())
    }

    companion object {
        @JvmStatic
        private fun handleSubGoodsResponse(model: SubGoodsViewModel, resp: CallResult<GoodsResponse>?) {
            checkGoodsResult(resp, "biz_sub")
            val code = if (resp != null && resp.data != null) resp.data!!.code else -1
            if (code > 0 && resp != null && resp.data != null && resp.data!!.data != null) {
                model.goodsLiveData.postValue(resp.data!!.data)
                Logger.info("SubGoods get new")
            } else {
                Logger.info("SubGoods setDefault")
                model.postDefaultGoods()
            }
        }
    }
}
