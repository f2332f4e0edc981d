/*
 * Adds no members to IBillingService and only gives it a distinct type.
 */
package mt.service.billing

import androidx.annotation.Keep

@Keep
interface IPlayBillingService : IBillingService
