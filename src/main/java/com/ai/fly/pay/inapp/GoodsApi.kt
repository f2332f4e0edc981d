package com.ai.fly.pay.inapp

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * PHP goods routes: the subscription page's goods, the goods of a material lock, and the goods of a
 * subscription source.
 */
interface GoodsApi {

    @GET("/index.php?r=vfly/getSubscribeGoods")
    fun getSubscribeGoods(): Observable<GoodsResponse>

    @GET("/index.php?r=vfly/getMaterialLockGoods")
    fun getMaterialLockGoods(@Query("bizType") bizType: Int, @Query("itemId") itemId: Int): Observable<GoodsResponse>

    @GET("/index.php?r=vfly/getSubGoods")
    fun getSubGoods(@Query("page") pageNo: Int, @Query("sourceType") sourceType: Int): Observable<GoodsResponse>
}
