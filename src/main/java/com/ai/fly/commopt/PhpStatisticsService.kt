package com.ai.fly.commopt

/** Statistics events sent to the app's PHP server (template impressions, clicks). */
interface PhpStatisticsService {
    fun onEvent(eventId: String, params: Map<String, String>)
}
