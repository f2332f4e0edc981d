/*
 * Extends IBillingService with one extra check, canThirdPartyPay.
 */
package mt.service.billing

import androidx.annotation.Keep

@Keep
interface IThirdPartyBillinngService : IBillingService {
    fun canThirdPartyPay(): Boolean
}
