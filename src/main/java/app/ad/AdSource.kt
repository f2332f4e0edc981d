package app.ad

/**
 * Receives the ad events that AdTracker records: the event name, the ad id and its details.
 */
interface AdSource {
    fun onAdEvent(event: String, adId: String?, params: Map<String, Any?>)
}
