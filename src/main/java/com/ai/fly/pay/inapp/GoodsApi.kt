package com.ai.fly.pay.inapp

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * PHP goods routes: the subscription page's goods, the goods of a material lock, and the goods of a
 * subscription source.
 */
interface GoodsApi {

    @GET("/index.php?r=vfly/getSubscribeGoods")
    fun getSubscribeGoods(): Call<GoodsResponse>

    @GET("/index.php?r=vfly/getMaterialLockGoods")
    fun getMaterialLockGoods(@Query("bizType") bizType: Int, @Query("itemId") itemId: Int): Call<GoodsResponse>

    @GET("/index.php?r=vfly/getSubGoods")
    fun getSubGoods(@Query("page") pageNo: Int, @Query("sourceType") sourceType: Int): Call<GoodsResponse>
}

typealias DefaultDavinciService = GoodsApi
