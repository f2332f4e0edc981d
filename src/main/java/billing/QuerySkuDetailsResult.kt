/*
 * Holds a SKU details query result, tagged with the SKU type queried.
 */
package billing

import com.android.billingclient.api.SkuDetails

data class QuerySkuDetailsResult(
        val skuType: String,
        val code: Int,
        val msg: String?,
        val skuDetailList: List<SkuDetails>?
)
