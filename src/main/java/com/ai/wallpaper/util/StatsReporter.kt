/*
 * Forwards statistics to Analytics. Page resumes and pauses are sent as the events "PageResume"
 * and "PagePause", with the page id as the second argument.
 */
package com.ai.wallpaper.util

import analytics.Analytics

/** The wallpaper's page and event statistics. */
object StatsReporter {
    @JvmStatic
    fun onPageResume(pageId: String) = Analytics.getInstance().onEvent("PageResume", pageId)

    @JvmStatic
    fun onPagePause(pageId: String) = Analytics.getInstance().onEvent("PagePause", pageId)

    @JvmStatic
    fun onEvent(eventId: String) = Analytics.getInstance().onEvent(eventId)
}
