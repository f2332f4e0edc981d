/*
 * Declares the common billing contract. Callers start it with a context and observe SKU details,
 * readiness, purchase state and pending orders as LiveData. Purchases and subscription screens are
 * started from a BillingIntent.
 */
package mt.service.billing

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import mt.database.entity.AugmentedSkuDetails

@Keep
interface IBillingService {

    fun init(context: Context)

    fun queryPurchasesAsync()

    fun getAugmentedSkuDetailsLiveData(): LiveData<List<AugmentedSkuDetails>>

    fun makePurchase(activity: FragmentActivity, intent: BillingIntent): Boolean

    /**
     * This default returns true, so any implementation that does not override it reports billing
     * as supported.
     */
    fun isBillingSupport(): Boolean {
        return true
    }

    /**
     * This also defaults to true, so implementations must override it to report a user who has not
     * purchased.
     */
    fun isPurchased(): Boolean {
        return true
    }

    fun isReady(): Boolean

    fun getIsReadyLiveData(): LiveData<Boolean>

    fun getIsPurchasedLiveData(): LiveData<Boolean>

    fun gotoSubActivity(context: Context, intent: BillingIntent): Boolean

    fun justGotoSubActivity(activity: Activity, intent: BillingIntent): Boolean

    fun getSubscriptionPolicy(context: Context): String

    fun showPendingDialog(activity: FragmentActivity, orderDetail: String)

    fun pendingOrderLiveData(): LiveData<String>

    fun canPay(): Boolean
}
