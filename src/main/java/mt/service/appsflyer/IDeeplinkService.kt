/*
 * Declares a deep-link service that starts from a context, handles launch intents, caches links
 * and exposes a payload and an optional tag.
 */
package mt.service.appsflyer

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep

@Keep
interface IDeeplinkService {
    fun setIsMainActivityCreated(isMainActivityCreated: Boolean)

    fun init(context: Context)

    fun handleLaunchIntent(activity: Activity, intent: Intent?)

    fun getPayload(): String

    fun getTag(): String?

    fun cacheDeepLink(link: String)
}
