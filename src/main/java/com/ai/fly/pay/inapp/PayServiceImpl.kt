/*
 * Carries out PayService by handing each call to SubGoodsLoader, the pay activities or the billing
 * helpers. It keeps the pay listeners that onPaySuccess and onPayFail fan out to.
 */
package com.ai.fly.pay.inapp

import android.app.Activity
import android.content.Context
import com.ai.fly.pay.PayListener
import com.ai.fly.pay.PayService
import com.ai.fly.pay.inapp.subscribe.SubGoodsLoader
import com.ai.fly.pay.inapp.subscribe.material.MaterialSubPayActivity
import java.util.concurrent.CopyOnWriteArrayList

class PayServiceImpl : PayService {

    /**
     * Copy-on-write lets a listener unregister inside its own callback without breaking the loop;
     * addIfAbsent keeps a listener from being called twice.
     */
    private val payListeners = CopyOnWriteArrayList<PayListener>()

    override fun preLoadSubGoodsInfo() = SubGoodsLoader.loadSubGoods()

    override fun releasePreLoadedGoods() = SubGoodsLoader.clear()

    override fun registerPayListener(payListener: PayListener) {
        payListeners.addIfAbsent(payListener)
    }

    override fun unRegisterPayListener(payListener: PayListener) {
        payListeners.remove(payListener)
    }

    /**
     * Listeners are called in the order they registered, on the caller's thread.
     */
    override fun onPaySuccess() = payListeners.forEach { it.onPaySuccess() }

    override fun onPayFail(code: Int, msg: String?) = payListeners.forEach { it.onPayFail(code, msg) }

    override fun getGoogleBillingCodeDesc(code: Int) = getBillingErrorMessage(code)

    /**
     * The argument order changes here: the activity's start takes requestCode before startType.
     */
    override fun startInAppSubsActivityForResult(activity: Activity, startType: Int, requestCode: Int) =
        InAppSubsActivity.start(activity, requestCode, startType)

    override fun startInAppPay(context: Context, skuId: String, bizId: String, itemId: Long, bizType: Int, requestCode: Int) =
        BillingInAppPayActivity.start(context, skuId, bizId, itemId, bizType, requestCode)

    override fun preLoadMaterialSubLockGoods(bizType: Int, itemId: Int) = SubGoodsLoader.loadMaterialSubLockGoods(bizType, itemId)

    /**
     * The goods key is the material's goods id: the page loads the goods of that id.
     */
    override fun startMaterialSubPayForResult(activity: Activity, startType: Int, requestCode: Int, goodsKey: String) =
        MaterialSubPayActivity.start(activity, requestCode, goodsKey.toIntOrNull() ?: 0, goodsKey)

    override val privacyUrl: String
        get() = privacyPolicyUrl()

    override val termsUrl: String
        get() = userAgreementUrl()
}
