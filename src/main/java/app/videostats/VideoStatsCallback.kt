/*
 * Implements the statistics callback with empty bodies, ignoring all statistics and progress
 * notifications.
 */
package app.videostats

import stats.callback.StatsCallback

class VideoStatsCallback : StatsCallback {
    override fun onStatistics(url: String, statistics: String, firstFrameMs: String) {
    }

    override fun onProgress(url: String, progress: Int, total: Int) {

    }
}
