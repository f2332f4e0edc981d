/*
 * Passes each editor event to the statistic sink from DavinciRegistry, and does nothing when none
 * is registered.
 */
package com.dralavo.davinci.util

import com.dralavo.davinci.editor.DavinciRegistry

/** Forwards the editor's events to the option's AnalyticsTracker, when one is named. */
object EventForwarder {

    fun onEvent(eventId: String) {
        DavinciRegistry.getStatistic()?.onEvent(eventId)
    }

    fun onEvent(eventId: String, value: String) {
        // A single value is sent as a one-entry map under the key "key1".
        DavinciRegistry.getStatistic()?.onEvent(eventId, mapOf("key1" to value))
    }

    fun onEvent(eventId: String, params: HashMap<String, String>) {
        DavinciRegistry.getStatistic()?.onEvent(eventId, params)
    }

    /**
     * The log variants pass their values unchanged to the sink's methods of the same names.
     */
    fun logEvent(eventId: String, value: String) {
        DavinciRegistry.getStatistic()?.logEvent(eventId, value)
    }

    fun logEventWithParams(eventId: String, key: String, value: String) {
        DavinciRegistry.getStatistic()?.logEventWithParams(eventId, key, value)
    }
}
