/*
 * Pairs a status code and optional message with an optional purchase list.
 */
package billing

import com.android.billingclient.api.Purchase

data class PurchaseWrapper(
        val code: Int,
        val msg: String?,
        val purchaseList: List<Purchase>?
)
