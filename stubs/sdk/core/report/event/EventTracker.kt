// Stand-in for the alrebex ad SDK's core: its event reports, sent to the ad server's event log.
package sdk.core.report.event

import internal.sdk.SdkManager

object EventTracker {
    fun track(event: String, unitId: String, offerId: String, uniqueId: String, msg: String) {
        SdkManager.getInstance().send(event, mapOf("unit_id" to unitId, "offer_id" to offerId, "unique_id" to uniqueId, "msg" to msg))
    }
}
