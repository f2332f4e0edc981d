/*
 * Connects subscription purchasing to the BillingManager singleton and reports every outcome
 * through LiveData. The constructor initialises the manager and registers purchaseListener, and
 * onCleared removes that listener again. launchBillingFlow posts the launch result to
 * billingResultLiveData, and later purchase updates from the listener arrive in the same LiveData.
 * querySkuDetails posts to skuDetailsLiveData. queryPurchases loads owned purchases and
 * acknowledges the ones not yet acknowledged, posting to purchasesLiveData, while
 * acknowledgePurchases does the same for a given list and posts to acknowledgeLiveData. Every
 * analytics event carries bizLabel, so setBizLabel has to run before the call it should label.
 */
package com.ai.fly.pay.inapp.subscribe

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import billing.AcknowledgePurchaseResult
import billing.PurchaseWrapper
import billing.QuerySkuDetailsResult
import com.ai.fly.pay.inapp.firstOrEmpty
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.googlebilling.BillingManager
import com.dralavo.googlebilling.SegmentClass
import com.dralavo.log.Logger
import analytics.Analytics

/**
 * 订阅支付
 */
class SubPayViewModel(application: Application) : BaseAndroidViewModel(application) {
    private val tag: String = "SubscribeViewModel"
    private val billingResultLiveData: MutableLiveData<PurchaseWrapper> = MutableLiveData()
    private val acknowledgeLiveData = MutableLiveData<AcknowledgePurchaseResult>()
    private val purchasesLiveData = MutableLiveData<AcknowledgePurchaseResult>()
    private val skuDetailsLiveData = MutableLiveData<QuerySkuDetailsResult>()
    /**
     * Empty until setBizLabel is called. Analytics events sent before that carry an empty label.
     */
    private var bizLabel = "";

    /**
     * Lazy, so the same instance is added in init and removed in onCleared; removal relies on that
     * identical reference. Each update is posted with an empty debug message together with the
     * purchase list.
     */
    val purchaseListener: SegmentClass by lazy {
        SegmentClass { responseCode, purchases ->
            Logger.info(
                    tag,
                    "onPurchasesUpdated:" + purchases?.firstOrNull()?.skus
                            .firstOrEmpty()
            )
            billingResultLiveData.postValue(PurchaseWrapper(responseCode, "", purchases))
        }
    }

    /**
     * BillingManager is shared across the process. The listener lambda holds this model's
     * LiveData, and it stays registered until onCleared removes it.
     */
    init {
        BillingManager.getInstance().init(RuntimeContext.getContext())
        BillingManager.getInstance().addPurchasesUpdatedListener(purchaseListener)
    }

    /**
     * Receives two kinds of value: launch results from onPurchaseResult, which carry a null
     * purchase list, and purchase updates from purchaseListener, which carry the list the billing
     * library supplied.
     */
    open fun getBillingResultLiveData(): MutableLiveData<PurchaseWrapper> {
        return billingResultLiveData
    }

    open fun getPurchasesLiveData(): MutableLiveData<AcknowledgePurchaseResult> {
        return purchasesLiveData
    }

    open fun getSkuDetailsLiveData(): MutableLiveData<QuerySkuDetailsResult> {
        return skuDetailsLiveData
    }

    fun getAcknowledgeLiveData(): MutableLiveData<AcknowledgePurchaseResult> {
        return acknowledgeLiveData
    }

    /**
     * The callback reports only how the launch itself went. Completed purchases arrive later
     * through purchaseListener.
     */
    open fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        BillingManager.getInstance().launchBillingFlow(
                activity,
                skuDetails,
                { responseCode, debugMessage ->
                    onPurchaseResult(
                            this,
                            responseCode,
                            debugMessage
                    )
                }
        )
    }

    /**
     * Affects only events sent after this call; events already sent keep the old label.
     */
    open fun setBizLabel(bizLabel: String){
        this.bizLabel = bizLabel;
    }

    /**
     * Success posts code 0 with the list, and failure posts the billing code with a null list. The
     * SKU type is echoed in both cases, so an observer can tell which query a result answers when
     * several types are queried.
     */
    open fun querySkuDetails(skuIdList: List<String>, skuType: String) {
        BillingManager.getInstance().querySkuDetails(
                skuIdList, skuType,
                { list ->
                    Logger.info(tag, "query sku detail successfully")
                    skuDetailsLiveData.postValue(QuerySkuDetailsResult(skuType, 0, "success", list))
                    Analytics.getInstance().onEvent(
                            "BillingQuerySkuDetails",
                            bizLabel, hashMapOf("result" to "Success"))
                },
                { responseCode, debugMessage ->
                    Logger.info(tag + "Failed to get sku list. $debugMessage($responseCode)")
                    skuDetailsLiveData.postValue(
                            QuerySkuDetailsResult(
                                    skuType,
                                    responseCode,
                                    "Failed",
                                    null
                            )
                    )
                    Analytics.getInstance().onEvent(
                            "BillingQuerySkuDetails",
                            bizLabel, hashMapOf("result" to "Failed($responseCode)"))
                }
        )
    }

    /**
     * Acknowledges the purchases that are not acknowledged yet.
     */
    open fun acknowledgePurchases(purchases: List<Purchase>?) {
        // A null or empty list returns without posting anything, so observers of
        // acknowledgeLiveData get no result for it.
        if (purchases.isNullOrEmpty()) return
        // The lambdas below capture these locals and update them as the acknowledgment callbacks
        // arrive.
        var acknowledgedCount = 0
        var failedCode = BillingClient.BillingResponseCode.OK
        // Fixed before any request is sent. For example, with 3 purchases of which 1 is already
        // acknowledged, pendingCount is 2, and the result is posted after the second callback.
        val pendingCount = purchases.count { !it.isAcknowledged }
        var isAllAcknowledged = true
        for (purchase in purchases) {
            if (purchase.isAcknowledged) {
                continue
            }
            // Set as soon as one purchase needs work. Once it is set, the direct post below is
            // skipped and only the callbacks post.
            isAllAcknowledged = false
            Logger.info(tag, "start acknowledge purchase on result. ${purchase.skus.firstOrEmpty()}")
            BillingManager.getInstance().acknowledgePurchase(
                    purchase.purchaseToken,
                    {
                        Logger.info(tag, "acknowledge purchase success on result. $it")
                        // The counter is shared by all callbacks and compared with the number of
                        // purchases sent for acknowledging; the result is posted once it gets there.
                        acknowledgedCount++
                        if (acknowledgedCount == pendingCount) {
                            acknowledgeLiveData.postValue(
                                    AcknowledgePurchaseResult(
                                            failedCode,
                                            if (failedCode == BillingClient.BillingResponseCode.OK) "success" else "fail",
                                            acknowledgedCount,
                                            purchases
                                    )
                            )
                        }
                        // Sends one success event for each acknowledged purchase, separate from
                        // the single combined LiveData result.
                        Analytics.getInstance().onEvent(
                                "BillingGlobalAcknowledge",
                                bizLabel, hashMapOf("result" to "Success")
                        )
                    },
                    { responseCode: Int, debugMessage: String ->
                        Logger.info(
                                tag,
                                "acknowledge purchase failed on result. $debugMessage($responseCode)"
                        )
                        // A failure advances the same counter; the posted result then carries its
                        // code, so the purchase does not count as acknowledged.
                        failedCode = responseCode
                        acknowledgedCount++
                        if (acknowledgedCount == pendingCount) {
                            acknowledgeLiveData.postValue(
                                    AcknowledgePurchaseResult(
                                            failedCode,
                                            "fail",
                                            acknowledgedCount,
                                            purchases
                                    )
                            )
                        }
                        // The failure event also names the first SKU of the purchase that failed.
                        Analytics.getInstance().onEvent(
                                "BillingGlobalAcknowledge",
                                bizLabel, hashMapOf("result" to "Failed($responseCode),"+purchase.skus.firstOrEmpty())
                        )
                    }
            )
        }
        // No acknowledgment was requested, so no callback will post. This posts right away with
        // the fixed code 10086 and the full list size.
        if (isAllAcknowledged) {
            acknowledgeLiveData.postValue(
                    AcknowledgePurchaseResult(
                            10086,
                            "success",
                            purchases.size,
                            purchases
                    )
            )
        }
    }


    /**
     * 获取已购买订阅信息
     */
    open fun queryPurchases(skyType: String) {
        // The skyType value is passed to the billing query as the purchase type.
        BillingManager.getInstance().queryPurchases(
                skyType,
                { purchases ->
                    Analytics.getInstance().onEvent(
                            "BillingQueryPurchases",
                            bizLabel, hashMapOf("result" to "Success")
                    )
                    // A null or empty result posts code 10086 with a count of 0. The labelled
                    // return leaves only this lambda.
                    if (purchases.isNullOrEmpty()) {
                        purchasesLiveData.postValue(
                                AcknowledgePurchaseResult(
                                        10086,
                                        "success",
                                        0,
                                        purchases
                                )
                        )
                        return@queryPurchases
                    }
                    var acknowledgedCount = 0
                    // Counts in the same way as acknowledgePurchases. The final success post,
                    // though, reports purchases.size rather than the callback count.
                    val pendingCount = purchases.count { !it.isAcknowledged }
                    var isAllAcknowledged = true
                    for (purchase in purchases) {
                        if (purchase.isAcknowledged) {
                            continue
                        }
                        isAllAcknowledged = false
                        Logger.info(
                                tag,
                                "start acknowledge purchase on result. ${purchase.skus.firstOrEmpty()}"
                        )
                        BillingManager.getInstance().acknowledgePurchase(
                                purchase.purchaseToken,
                                {
                                    Logger.info(tag, "acknowledge purchase success on result. $it")
                                    acknowledgedCount++
                                    if (acknowledgedCount == pendingCount) {
                                        purchasesLiveData.postValue(
                                                AcknowledgePurchaseResult(
                                                        BillingClient.BillingResponseCode.OK,
                                                        "success",
                                                        purchases.size,
                                                        purchases
                                                )
                                        )
                                    }
                                    Analytics.getInstance().onEvent(
                                            "BillingSetupAcknowledge",
                                            bizLabel, hashMapOf("result" to "Success")
                                    )
                                },
                                { responseCode: Int, debugMessage: String ->
                                    Logger.info(
                                            tag,
                                            "acknowledge purchase failed on result. $debugMessage($responseCode)"
                                    )
                                    // Each failure posts at once with -10086, using the count from
                                    // before this failure, and then increments the counter. For
                                    // example, a first failure posts a count of 0, and a later
                                    // success can still reach pendingCount and post again.
                                    purchasesLiveData.postValue(
                                            AcknowledgePurchaseResult(
                                                    -10086,
                                                    "fail",
                                                    acknowledgedCount++,
                                                    purchases
                                            )
                                    )
                                    Analytics.getInstance().onEvent(
                                            "BillingSetupAcknowledge",
                                            bizLabel, hashMapOf("result" to "Failed($responseCode)"))
                                })
                    }
                    // With nothing to acknowledge, this posts OK with the full size. That differs
                    // from the 10086 code used for an empty list.
                    if (isAllAcknowledged) {
                        purchasesLiveData.postValue(
                                AcknowledgePurchaseResult(
                                        BillingClient.BillingResponseCode.OK,
                                        "success",
                                        purchases.size,
                                        purchases
                                )
                        )
                    }
                },
                { responseCode: Int, debugMessage: String ->
                    purchasesLiveData.postValue(
                            AcknowledgePurchaseResult(
                                    responseCode,
                                    debugMessage,
                                    0,
                                    null
                            )
                    )
                    // By this point the query failure has already posted the billing code and
                    // debug message with a count of 0 and a null list; this event records the code
                    // under the label.
                    Analytics.getInstance().onEvent(
                            "BillingQueryPurchases",
                            bizLabel, hashMapOf("result" to "Failed($responseCode)")
                    )
                }
        )
    }

    /**
     * Removes the listener that init added, so the shared BillingManager stops posting into this
     * model's LiveData.
     */
    override fun onCleared() {
        super.onCleared()
        BillingManager.getInstance().removePurchasesUpdatedListener(purchaseListener)
    }

    companion object {
        @JvmStatic
        private fun onPurchaseResult(
                model: SubPayViewModel,
                responseCode: Int,
                debugMessage: String?
        ) {
            // Launch results always carry a null purchase list. That is how they differ from
            // purchase updates posted into the same LiveData.
            model.billingResultLiveData.postValue(PurchaseWrapper(responseCode, debugMessage, null))
        }
    }
}
