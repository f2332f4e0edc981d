/*
 * Runs a purchase query whenever an app activity starts. After init registers the observer with
 * the Application, onActivityStarted calls the inherited queryPurchasesAsync unless the activity
 * belongs to the billing library. All other lifecycle callbacks do nothing, and no queries happen
 * before init.
 */
package billing2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import mt.service.billing.IBillingService

abstract class BillingLifecycleObserver : IBillingService,
    Application.ActivityLifecycleCallbacks {

    @JvmField
    val proxyActivities =
        listOf("com.android.billingclient.api.ProxyBillingActivity")
    /**
     * Matched as a substring of localClassName in onActivityStarted to skip the billing library's
     * own activities.
     */
    @JvmField
    val billingPackage = "com.android.billingclient"

    override fun init(application: Context) {
        // Takes the Application itself or any Context whose applicationContext is one; any other
        // context throws IllegalArgumentException.
        when (application) {
            is Application -> {
                application.registerActivityLifecycleCallbacks(this)
            }
            else -> {
                if (application.applicationContext is Application) {
                    (application.applicationContext as Application).registerActivityLifecycleCallbacks(
                        this
                    )
                } else throw IllegalArgumentException(
                    "billing init context must be application."
                )
            }
        }
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    }

    // Activities of the billing library itself do not trigger a purchase query
    override fun onActivityStarted(activity: Activity?) {
        // A null activity or class name counts as outside the billing package, so the query still
        // runs.
        if (!(activity?.localClassName?.contains(billingPackage) ?: false)) queryPurchasesAsync()
    }

    override fun onActivityResumed(activity: Activity?) {
    }

    override fun onActivityPaused(activity: Activity?) {
    }

    override fun onActivityStopped(activity: Activity?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
    }
}
