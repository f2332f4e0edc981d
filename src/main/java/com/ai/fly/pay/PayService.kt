/*
 * Declares the kept payment service contract. It covers preloading and releasing subscription
 * goods, registering PayListener callbacks, launching subscription or one-off purchase screens
 * with a request code, and exposing privacy and terms URLs. Instances come from
 * PayService$$AxisBinder, which builds a PayServiceImpl.
 */
package com.ai.fly.pay

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep

@Keep
interface PayService {

    /**
     * 预加载订阅商品信息
     */
    fun preLoadSubGoodsInfo()

    /**
     * 释放预加载资源
     */
    fun releasePreLoadedGoods()

    fun registerPayListener(payListener: PayListener)

    fun unRegisterPayListener(payListener: PayListener)

    fun onPaySuccess()

    fun onPayFail(code: Int, msg: String?)

    fun getGoogleBillingCodeDesc(code: Int): String

    fun startInAppSubsActivityForResult(activity: Activity, startType: Int, requestCode: Int)

    fun startInAppPay(context: Context, skuId: String, bizId: String, itemId: Long, bizType: Int, requestCode: Int)

    /**
     * 统一预加载素材订阅特权的dialog
     * @param bizType 订阅特权业务类型 1-高阶素材
     * @param itemId 素材id
     */
    fun preLoadMaterialSubLockGoods(bizType: Int, itemId: Int)

    /**
     * 启动素材goodsKey对应的素材特权弹框
     */
    fun startMaterialSubPayForResult(activity: Activity, startType: Int, requestCode: Int, goodsKey: String)

    val privacyUrl: String

    val termsUrl: String


    /**
     * These are values for the startType argument, naming which entry opened the subscription
     * page. GP_CONFIG_BIZ_TYPE_MATERIAL matches bizType 1 in preLoadMaterialSubLockGoods.
     */
    companion object {
        const val SUBPAY_START_BY_BOTTOM_PRO_CLICK = 1  // 点击底部pro
        const val SUBPAY_START_BY_WATER_CLOSE = 2    // 水印关闭按钮
        const val SUBPAY_START_BY_MATERIAL_LOCK = 3   // 素材特权

        /**
         * 订阅特权业务类型
         */
        const val GP_CONFIG_BIZ_TYPE_MATERIAL = 1   //高阶素材
    }
}
