/*
 * Listener interface receiving progress with elapsed time, and statistics strings, keyed by url.
 */
package stats.callback

/**
 * 统计回调：上报进度与统计数据
 */
interface StatsCallback {
    fun onProgress(
            url: String,
            progress: Int,
            useTime: Int)

    fun onStatistics(
            url: String,
            downloadDataJsonString: String,
            errorLog: String)
}
