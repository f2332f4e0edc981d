/*
 * StatsCallback with two no-op methods, open so subclasses can override either one.
 */
package stats.callback

/**
 * 空实现的 StatsCallback,进度与统计情况就不需要回调了
 */
open class EmptyStatsCallback : StatsCallback {
    override fun onProgress(url: String, progress: Int, useTime: Int) {}
    override fun onStatistics(url: String, statistics: String, firstFrameMs: String) {}
}
