/*
 * Wraps a single BillingClient: init builds it once from the application context, each query or
 * purchase call goes through whenReady, which runs it at once when connected or queues it behind
 * one shared connection attempt, and purchase updates fan out to the registered listeners. Each
 * call reports failure through its onError with a billing response code and message. init has to
 * run first; without it each call fails with SERVICE_DISCONNECTED.
 */
package com.dralavo.googlebilling

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One Play Billing client for the app. Each call connects first when the client is not ready; a failed
 * connection goes to the call's error callback with the setup's code.
 */
class BillingManager private constructor() : PurchasesUpdatedListener {

    companion object {
        private val manager by lazy { BillingManager() }

        @JvmStatic
        fun getInstance(): BillingManager = manager
    }

    private var client: BillingClient? = null
    /**
     * A copy-on-write list lets listeners be added or removed while an update is being delivered;
     * addIfAbsent drops duplicates.
     */
    private val listeners = CopyOnWriteArrayList<SegmentClass>()
    private val waiting = ArrayList<(BillingResult) -> Unit>()
    private var connecting = false

    fun init(context: Context?) {
        // Later calls keep the first client; the application context is used so no activity is
        // held.
        if (client != null || context == null) return
        client = BillingClient.newBuilder(context.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()
    }

    fun addPurchasesUpdatedListener(listener: SegmentClass) {
        listeners.addIfAbsent(listener)
    }

    fun removePurchasesUpdatedListener(listener: SegmentClass) {
        listeners.remove(listener)
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Each listener gets only the response code and the purchases, which may be null.
        for (listener in listeners) listener.onPurchasesUpdated(result.responseCode, purchases)
    }

    fun querySkuDetails(
        skuIds: List<String>, skuType: String,
        onSuccess: (List<SkuDetails>) -> Unit, onError: (Int, String) -> Unit
    ) = whenReady(onError) { c ->
        val params = SkuDetailsParams.newBuilder().setSkusList(skuIds).setType(skuType).build()
        // An OK answer with a null list is reported as an error.
        c.querySkuDetailsAsync(params) { result, list ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK && list != null) onSuccess(list)
            else onError(result.responseCode, result.debugMessage)
        }
    }

    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails, onError: (Int, String) -> Unit) =
        whenReady(onError) { c ->
            val result = c.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
            // Only a failed launch is reported here; the purchase outcome arrives later through
            // onPurchasesUpdated.
            if (result.responseCode != BillingClient.BillingResponseCode.OK) onError(result.responseCode, result.debugMessage)
        }

    /**
     * Unlike querySkuDetails, an OK answer passes the list on even when it is null.
     */
    fun queryPurchases(skuType: String, onSuccess: (List<Purchase>?) -> Unit, onError: (Int, String) -> Unit) =
        whenReady(onError) { c ->
            c.queryPurchasesAsync(skuType) { result, list ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) onSuccess(list)
                else onError(result.responseCode, result.debugMessage)
            }
        }

    fun acknowledgePurchase(purchaseToken: String, onSuccess: (String?) -> Unit, onError: (Int, String) -> Unit) =
        whenReady(onError) { c ->
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
            // On success onSuccess receives the same token that was acknowledged.
            c.acknowledgePurchase(params) { result ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) onSuccess(purchaseToken)
                else onError(result.responseCode, result.debugMessage)
            }
        }

    private fun whenReady(onError: (Int, String) -> Unit, task: (BillingClient) -> Unit) {
        val c = client ?: return onError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "billing not initialized")
        if (c.isReady) return task(c)
        // Only the first waiting caller starts a connection; later callers add their task and
        // return while connecting is true. Example: two queries while disconnected queue two tasks
        // and start one connection, and both run once setup returns OK.
        synchronized(waiting) {
            waiting.add { r -> if (r.responseCode == BillingClient.BillingResponseCode.OK) task(c) else onError(r.responseCode, r.debugMessage) }
            if (connecting) return
            connecting = true
        }
        c.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) = finishConnecting(result)

            // A disconnect is passed on as a SERVICE_DISCONNECTED result, failing any tasks still
            // waiting.
            override fun onBillingServiceDisconnected() = finishConnecting(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build()
            )
        })
    }

    private fun finishConnecting(result: BillingResult) {
        // The queue is copied and cleared under the lock, then run outside it, so a task that
        // calls whenReady again can queue afresh.
        val tasks = synchronized(waiting) {
            connecting = false
            ArrayList(waiting).also { waiting.clear() }
        }
        for (task in tasks) task(result)
    }
}
