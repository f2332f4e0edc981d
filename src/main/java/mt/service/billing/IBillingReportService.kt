/*
 * Declares a service that returns a billing report as a ProviderMarker.
 */
package mt.service.billing

import androidx.annotation.Keep
import billing2.ProviderMarker

@Keep
interface IBillingReportService {
    fun getBillingReport(): ProviderMarker
}
