/*
 * Carries an acknowledge outcome: status code, message, acknowledged count and optional purchase
 * list.
 */
package billing

import com.android.billingclient.api.Purchase

data class AcknowledgePurchaseResult(
        val code: Int,
        val msg: String,
        val acknowledgeCount: Int,
        val purchaseList: List<Purchase>?
) {
    companion object AcknowledgePurchaseResultCompanion
}
