// Stand-in for the alrebex ad SDK's web layer: its event reports, sent to the ad server's event log.
package app.sdk.stats.event

import internal.sdk.SdkManager

object EventTracker {
    fun track(event: String, fields: Map<String, Any?>) = SdkManager.getInstance().send(event, fields)
}
