// Stand-in for the alrebex ad SDK's core: the offers whose pages the in-app browser shows, by unique id.
package internal.sdk.ad.browser

import java.util.concurrent.ConcurrentHashMap

object BrowserCache {
    @JvmField
    val dataMap: MutableMap<String, Any> = ConcurrentHashMap()
}
