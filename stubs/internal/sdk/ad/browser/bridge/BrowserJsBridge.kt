// Stand-in for the alrebex ad SDK's core: the in-app browser's bridge and its page tracker.
package internal.sdk.ad.browser.bridge

import android.app.Activity
import internal.sdk.SdkManager
import internal.sdk.ad.browser.BrowserCache
import internal.sdk.web.client.bridge.JsBridge

/** Reports the page's start, finish and load errors to the ad server's event log. */
class BrowserJsBridge(private val activity: Activity, private val unitId: String?, private val uniqueId: String?, private val data: Any?) : JsBridge {
    private var tracker: Tracker? = Tracker()

    override fun bridgeName(): String = "rxBrowser"

    fun getTracker(): Tracker? = tracker

    fun destroy() {
        tracker = null
        uniqueId?.let { BrowserCache.dataMap.remove(it) }
    }

    inner class Tracker {
        private fun send(event: String, vararg fields: Pair<String, Any?>) =
            SdkManager.getInstance().send(event, mapOf("unit_id" to unitId, "unique_id" to uniqueId, *fields))

        fun reportPageStarted() = send("rx_browser_page_start")

        fun reportPageFinished(url: String?) = send("rx_browser_page_finish", "url" to url)

        fun reportLoadError(url: String?, code: Int, msg: String?) = send("rx_browser_load_error", "url" to url, "msg" to "$code $msg")
    }
}
