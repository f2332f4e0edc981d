/*
 * Declares an event-reporting service. It handles launch intents, reports events by name with an
 * optional value map, returns active-day and daily-launch counts, and has fixed hooks for purchase
 * and UI actions.
 */
package mt.service.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep

@Keep
interface IAppsFlyerService {
    fun handleLaunchIntent(activity: Activity, intent: Intent?)

    fun init(context: Context)

    fun reportAppsFlyer(eventName: String, values: Map<String, Any?>?)

    fun getActiveDays(): Int

    fun getTodayLaunchTimes(): Int

    fun purchaseSuccess(purchase: String)

    fun itemClick()

    fun clickMakeVideo()

    fun confirmClick()

    fun openMainPage()

    fun playBilliingPage()

    fun playBilliingEnabled(enable: Boolean)

    companion object
}
