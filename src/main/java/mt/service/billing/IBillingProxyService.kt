/*
 * Extends IBillingService with checks for Play billing and a first-show guide, plus an active-day
 * count.
 */
package mt.service.billing

import android.content.Context
import androidx.annotation.Keep

@Keep
interface IBillingProxyService : IBillingService {
    fun isGooglePlayBilling(): Boolean
    fun firstShowGuide(context: Context): Boolean

    fun getActiveDays(): Int
}
