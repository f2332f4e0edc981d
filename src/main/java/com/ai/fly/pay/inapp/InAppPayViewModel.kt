/*
 * Runs one Google Play in-app purchase and checks it with a backend. A caller sets the goods id,
 * goods type and sku, calls startConnection, and waits for setupResult; it then calls
 * querySkuDetails with an Activity to open the Play purchase sheet. The Play outcome comes back
 * through onPurchasesUpdated, which sends a verify request to the WUP server and posts the final
 * answer to payResult. After a server reply the purchase is consumed. The sku field links these
 * callbacks: setup and purchase handling act only on purchases whose first sku equals it, and
 * disconnect clears it.
 */
package com.ai.fly.pay.inapp

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.wup.VF.GooglePurchase
import com.ai.fly.base.wup.VF.VerifyPurchaseReq
import com.ai.fly.base.wup.VF.VerifyPurchaseRsp
import com.ai.fly.login.LoginService
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CallResult
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppUtils
import com.dralavo.net.wup.converter.WupResponse
import analytics.Analytics
import tv.athena.core.axis.Axis
import tv.athena.util.NetworkUtils

class InAppPayViewModel(application: Application) : BaseAndroidViewModel(application) {

    /**
     * Default 0 if setGoodsId is never called; it is sent as lGoodsId in the verify request and
     * added to both analytics bundles.
     */
    private var goodsId: Long = 0
    private var goodsType = 0

    private lateinit var billingClient: BillingClient

    /**
     * Null until setSku. While it is null, the sku checks in setup and onPurchasesUpdated match
     * nothing.
     */
    private var sku: String? = null

    /**
     * Values are set with postValue, so observers get them on the main thread even though billing
     * and network callbacks may run elsewhere.
     */
    val payResult = MutableLiveData<PayResult>()

    val setupResult = MutableLiveData<BillingSetupResult>()

    /**
     * Set to true when the service disconnects and to false after an OK setup.
     */
    private var needReconnect = false

    fun setGoodsType(goodsType: Int) {
        this.goodsType = goodsType
    }

    fun setGoodsId(goodsId: Long) {
        this.goodsId = goodsId
    }

    fun setSku(sku: String) {
        this.sku = sku
    }

    /**
     * Builds the client and connects it. Purchases made through the client reach
     * onPurchasesUpdated through the listener passed to setListener.
     */
    fun startConnection() {
        // billingClient is lateinit and only assigned here. querySkuDetails throws if called
        // before startConnection.
        billingClient = BillingClient
            .newBuilder(getApplication())
            .setListener { billingResult, purchaseList -> onPurchasesUpdated(billingResult, purchaseList) }
            .enablePendingPurchases()
            .build()

        // Connects asynchronously. setupResult is posted only from the callbacks below, so callers
        // should wait for it before calling querySkuDetails.
        billingClient.startConnection(object : BillingClientStateListener {
            /**
             * BillingClient断开连接时的回调
             */
            override fun onBillingServiceDisconnected() {
                needReconnect = true
            }

            /**
             * BillingClient连接结果回调
             *
             * @param billingResult 结果数据
             */
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Analytics.getInstance().reportEvent("BillingSetupResult", "setupCode:" + billingResult.responseCode)
                val code = billingResult.responseCode
                if (code == BillingClient.BillingResponseCode.OK) {
                    needReconnect = false
                    // Play keeps an unconsumed INAPP purchase as owned and won't sell the same sku
                    // again. So an owned purchase of the current sku is consumed before setup is
                    // reported.
                    val queryInapp = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                    val purchaseList = queryInapp.purchasesList
                    if (purchaseList != null && purchaseList.size > 0) {
                        for (purchase in purchaseList) {
                            val skuFromPurchase = purchase.skus.firstOrEmpty()
                            if (sku == skuFromPurchase) {
                                val consumeParams = ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                                billingClient.consumeAsync(consumeParams) { billingResult, purchaseToken ->
                                    onSetupConsumed(
                                        billingResult,
                                        purchaseToken
                                    )
                                }
                                // Returning here skips the success post below. setupResult then
                                // comes from onSetupConsumed, and only the first matching purchase
                                // is consumed.
                                return
                            }
                        }
                    }
                    // Owning no INAPP purchase of this sku counts as a successful setup.
                    setupResult.postValue(BillingSetupResult(true, "success:$code"))
                } else {
                    setupResult.postValue(BillingSetupResult(false, "fail:$code"))
                }
            }

            // 建立链接之后，消耗与当前sku匹配的item的结果回调
            private fun onSetupConsumed(billingResult: BillingResult, purchaseToken: String) {
                Analytics.getInstance().reportEvent("BillingSetupConsumeAsync", "setupCode:" + billingResult.responseCode)
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        setupResult.postValue(BillingSetupResult(true, "success:${billingResult.responseCode}"))
                    }
                    else -> {
                        setupResult.postValue(BillingSetupResult(false, "fail:${billingResult.responseCode}"))
                    }
                }
            }

        })
    }

    /**
     * Requires a client connected by startConnection. Purchase matching later uses the sku field,
     * not this parameter.
     */
    fun querySkuDetails(sku: String, activity: Activity) {
        val skuList = ArrayList<String>()
        skuList.add(sku)
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
            .build()
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            onSkuDetailsResponse(
                activity,
                billingResult,
                skuDetailsList
            )
        }
    }

    private fun onSkuDetailsResponse(
        activity: Activity,
        billingResult: BillingResult,
        skuDetailsList: List<SkuDetails>?
    ) {
        Analytics.getInstance().reportEvent("BillingQuerySkuDetails", "setupCode:" + billingResult.responseCode)
        // Process the result.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size > 0) {
            // Only one sku was requested, so only the first details entry is used.
            val details = skuDetailsList[0]
            details?.let {
                launchBillingFlow(activity, details)
            }
        } else {
            // This also covers an OK code with an empty or null list. For example, responseCode 0
            // (OK) with no details posts "fail:0".
            payResult.postValue(PayResult(false, "fail:${billingResult.responseCode}"))
        }
    }

    private fun launchBillingFlow(activity: Activity, details: SkuDetails) {
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(details)
            .build()
        // The returned BillingResult is not read. The result of the flow arrives through
        // onPurchasesUpdated.
        billingClient.launchBillingFlow(
            activity,
            flowParams
        )
        Analytics.getInstance().onEvent("BillingStartPayFlow")
    }

    // 付款流程结束后的回调, 此处只用于处理回调结果, 若想处理其他结果, 重写一个类实现PurchasesUpdatedListener接口即可
    private fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: MutableList<Purchase>?) {
        // Runs before the code check, so cancelled and failed purchases are reported too.
        reportPurchaseResult(billingResult)
        val code = billingResult.responseCode
        // If the list is OK but no purchase matches sku, nothing is verified and no payResult is
        // posted.
        if (code == BillingClient.BillingResponseCode.OK && purchaseList != null) {
            for (purchase in purchaseList) {
                if (sku == purchase.skus.firstOrEmpty()) {
                    // Verify the purchase.
                    verifyPurchase2(purchase)
                    Analytics.getInstance().reportEvent("BillingPurchaseStatus", purchase.purchaseState.toString())
                    // Only the first matching purchase is verified.
                    break
                }
            }
        } else {
            // For example, a user cancelling the sheet gives USER_CANCELED (1) and posts "fail:1".
            payResult.postValue(PayResult(false, "fail:$code"))
        }
    }

    /**
     * 给用户的这些付款信息, 在付完钱后, 必须调用这个方法消耗掉
     */
    private fun consumePurchase(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.consumeAsync(
            consumeParams
        ) { billingResult, purchaseToken ->
            onConsumeResponse(
                billingResult,
                purchaseToken
            )
        }
    }

    private fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        // 什么都不做, 只打一点执行log
        Analytics.getInstance().reportEvent(
            "BillingConsumeAfterVerifyPurchase",
            "setupCode:" + billingResult.responseCode
        )
    }

    /**
     * Built on first access from the PHP Retrofit of CommonService. The !! throws if that service
     * is not registered.
     */
    private val gpGoodsApi by lazy {
        Axis.getService(CommonService::class.java)!!.run {
            this.getRetrofit(ServerApiType.PHP).create(GoodsApi::class.java)
        }
    }

    /**
     * Built on first access from the WUP Retrofit. The first access is in sendVerifyRequest.
     */
    private val payCheckApi by lazy {
        Axis.getService(CommonService::class.java)!!.run {
            this.getRetrofit(ServerApiType.WUP).create(PayVerifyPurchaseApi::class.java)
        }
    }

    private fun verifyPurchase2(purchase: Purchase) {
        val req = VerifyPurchaseReq()
        // Null if LoginService is not registered.
        req.tId = Axis.getService(LoginService::class.java)?.getUserId()
        req.lGoodsId = goodsId
        req.iGoodsType = goodsType
        val googlePurchase = GooglePurchase()
        googlePurchase.sPackageName = AppUtils.getPackageName(RuntimeContext.getApplicationContext())
        // The server checks this token together with the package name and product id. The same
        // purchase is consumed afterward in onVerifyResponse.
        googlePurchase.sPurchaseToken = purchase.purchaseToken
        googlePurchase.sProductId = purchase.skus.firstOrEmpty()
        req.tGgPurchase = googlePurchase
        sendVerifyRequest(req, purchase)
    }

    private fun sendVerifyRequest(req: VerifyPurchaseReq, purchase: Purchase) {
        val call = payCheckApi.verifyPurchase(req)
        // newCall runs the call and passes its CallResult to onVerifyResponse together with the
        // purchase being verified.
        newCall(call) { response -> onVerifyResponse(purchase, response) }
    }

    /**
     * With response data present, the result is picked in this order: a negative code fails, then
     * a non-null body succeeds, otherwise "fail:empty". For example, code -1 with a null body
     * posts "fail:null" because errorMsg is null.
     */
    private fun onVerifyResponse(purchase: Purchase?, response: CallResult<WupResponse<VerifyPurchaseRsp>>) {
        if (response.data != null) {
            val httpCode = response.data!!.code
            reportVerifyResult(httpCode)
            if (httpCode < 0) {
                val errorMsg = response.data?.data?.sMsg
                payResult.postValue(PayResult(false, "fail:${errorMsg}"))
            } else if (response.data!!.data != null) {
                payResult.postValue(PayResult(true, "success"))
            } else {
                payResult.postValue(PayResult(false, "fail:empty"))
            }
            // Runs on all three server outcomes, including failures, so a purchase the server
            // rejected is still consumed.
            purchase?.let { consumePurchase(purchase) }
        } else {
            // With no response data the payment fails here and the purchase stays unconsumed. The
            // INAPP query in the next setup can then find it again when the sku matches.
            reportVerifyResult(-925)
            payResult.postValue(PayResult(false, "fail:no response"))
        }
    }

    /**
     * The isInitialized check lets this run even if startConnection was never called. Clearing sku
     * stops later purchase callbacks from matching.
     */
    fun disconnect() {
        if (::billingClient.isInitialized) billingClient.endConnection()
        sku = null
    }

    /**
     * The code entry becomes "null" when billingResult is null, and country becomes "" when
     * CommonService is absent.
     */
    private fun reportPurchaseResult(billingResult: BillingResult?) {
        val bundle = HashMap<String, String?>()
        bundle["code"] = billingResult?.responseCode.toString()
        bundle["sku"] = sku
        // Always "none"; the price is not read from SkuDetails.
        bundle["price"] = "none"
        bundle["net"] = NetworkUtils.getNetworkType(getApplication())
        bundle["goodsId"] = goodsId.toString()
        bundle["goodsType"] = goodsType.toString()
        bundle["country"] = Axis.getService(CommonService::class.java)?.getCountry() ?: ""
        Analytics.getInstance().reportEventWithParams("BillingPurchaseResult", "", bundle)
    }

    /**
     * Uses the same fields as reportPurchaseResult without price. The code is the server response
     * code, or -925 when no data came back.
     */
    private fun reportVerifyResult(code: Int) {
        val bundle = HashMap<String, String?>()
        bundle["code"] = code.toString()
        bundle["sku"] = sku
        bundle["net"] = NetworkUtils.getNetworkType(getApplication())
        bundle["goodsId"] = goodsId.toString()
        bundle["goodsType"] = goodsType.toString()
        bundle["country"] = Axis.getService(CommonService::class.java)?.getCountry() ?: ""
        Analytics.getInstance().reportEventWithParams("BillingVerifyPurchaseResult", "", bundle)
    }

    /**
     * msg holds "success" or "fail:" followed by a response code or a server message.
     */
    data class PayResult(var isSuccess: Boolean, var msg: String?)

    /**
     * msg holds "success:" or "fail:" followed by the billing response code.
     */
    data class BillingSetupResult(var isSuccess: Boolean, var msg: String?)

}
