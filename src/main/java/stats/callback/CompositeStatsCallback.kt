/*
 * Fans out every progress and statistics event to each callback given to the constructor, in
 * argument order, skipping null entries. With no callbacks the events are dropped, and the class
 * is open for subclassing.
 */
package stats.callback

/**
 * 队列回调 -[StatsCallback]
 */
open class CompositeStatsCallback(vararg val currCallback: StatsCallback?) : StatsCallback {

    override fun onProgress(url: String, progress: Int, total: Int) {
        if (currCallback.isNotEmpty()) {
            for (statsCallback in currCallback) {
                statsCallback?.onProgress(url, progress, total)
            }
        }
    }

    override fun onStatistics(url: String, statistics: String, firstFrameMs: String) {
        if (currCallback.isNotEmpty()) {
            for (statsCallback in currCallback) {
                statsCallback?.onStatistics(url, statistics, firstFrameMs)
            }
        }
    }

}
