/*
 * Declares how named events are reported, bare or with map or string parameters.
 */
package com.dralavo.davinci

/**
 * event track
 *
 */
interface AnalyticsTracker {
    fun onEvent(eventId: String)

    fun onEvent(eventId: String, params: Map<String, String>)

    fun logEvent(eventId: String, params: String)

    fun logEventWithParams(eventId: String, paramsKey: String, paramsValue: String)
}
