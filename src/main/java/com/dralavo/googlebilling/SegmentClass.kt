package com.dralavo.googlebilling

import com.android.billingclient.api.Purchase

/**
 * Listener of BillingManager for the purchases that Play Billing reports after a purchase flow.
 */
fun interface SegmentClass {
    fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?)
}
