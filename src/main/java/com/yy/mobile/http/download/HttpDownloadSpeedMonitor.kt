/*
 * Keeps the last 10 download samples of bytes and time, computes their pooled speed, and maps it
 * to a concurrent task limit: 6 above 1024, 1 below 64, otherwise the configurable default. Once
 * at least 6 samples exist and the limit changes, it pushes getMaxDownloadCount() to DownloadMgr.
 * The sample lists are guarded by mLock; the current limit is not.
 */
package com.yy.mobile.http.download

import app.log2.info
import com.yy.mobile.util.log.MLog

/**
 * @desc HTTP 下载 监测
 */
object HttpDownloadSpeedMonitor {
    private const val TAG = "Download-Speed"

    /************网络速度相关**********************/
    /** Kbs * */
    private const val MIN_DOWNLOAD_SPEED = 64
    private const val MAX_DOWNLOAD_SPEED = 1024

    private const val MIN_DOWNLOAD_COUNT = 1
    private const val MAX_DOWNLOAD_COUNT = 6

    private const val KEEP_COUNT = 10

    private var sDefaultTaskCount = 3

    /**
     * FixedSizeList drops the oldest entry past 10, so the speed covers only recent downloads;
     * both lists are appended together, so their entries pair up.
     */
    private val downloadTimeList = FixedSizeList<Long>(KEEP_COUNT)
    private val downloadBytesSizeList = FixedSizeList<Long>(KEEP_COUNT)
    private val mLock = Any()

    /**
     * 当前最大下载任务数 这里结果来自网络测量，所以加一层控制，防止抖动较大，频繁修改线程数
     */
    private var mCurMaxDownloadTaskCount = -1


    /**
     * Shifting by 10 divides by 1024, and the time is read as nanoseconds: 10485760 over 5e9 gives
     * 10240 / 5 = 2048, which is above 1024, so the limit becomes 6 tasks.
     */
    private fun calcSpeed(totalBits: Long, perTimes: Long): Float {
        /** Kb平均下载速度 */
        return (totalBits shr 10) / (perTimes / 1E9f)
    }

    private fun calcDownloadSpeedKbs(): Float {
        var totalBits = 0L
        var totalTimes = 0L
        downloadBytesSizeList.forEach {
            totalBits += it
        }
        downloadTimeList.forEach {
            totalTimes += it
        }
        // With no time recorded yet the speed is 0.
        if (totalTimes == 0L) {
            return 0f
        }
        //Kb平均下载速度
        val mbitrateEstimate = calcSpeed(totalBits,totalTimes)
        info(TAG, "CalcDownloadSppeed = $mbitrateEstimate mbitrateEstimate")
        return mbitrateEstimate
    }

    private fun calcMaxDownloadCount(mbitrateEstimate: Float): Int {
        return if (mbitrateEstimate > MAX_DOWNLOAD_SPEED) {
            MAX_DOWNLOAD_COUNT
        } else if (mbitrateEstimate < MIN_DOWNLOAD_SPEED) {
            MIN_DOWNLOAD_COUNT
        } else {
            sDefaultTaskCount
        }
    }

    fun addDownloadInfo(totalBitCount: Long, downLoadTimeCost: Long) {
        val downloadSpeed = synchronized(mLock) {
            downloadBytesSizeList.add(totalBitCount)
            downloadTimeList.add(downLoadTimeCost)
            calcDownloadSpeedKbs()
        }
        val maxCount = calcMaxDownloadCount(downloadSpeed)
        MLog.debug(TAG, "Download Finish! Cur Http Download Speed %s KB", calcSpeed(totalBitCount,downLoadTimeCost))
        MLog.info(TAG, "Download Finish! Total Download Speed %s KB", downloadSpeed)
        // Needs 6 samples before acting, so the first few measurements can't change the limit.
        if (downloadBytesSizeList.size >= MAX_DOWNLOAD_COUNT && maxCount != mCurMaxDownloadTaskCount) {
            MLog.info(
                TAG, "Max Download Count Changed! Speed %s KB Count: %s ",
                downloadSpeed, calcMaxDownloadCount(downloadSpeed)
            )
            mCurMaxDownloadTaskCount = maxCount
            DownloadMgr.setMaxDownloadingCount(getMaxDownloadCount())
        }

    }

    fun clearSpeedData() {
        synchronized(mLock) {
            downloadTimeList.clear()
            downloadBytesSizeList.clear()
        }
        // -1 is below MIN_DOWNLOAD_COUNT, so getMaxDownloadCount falls back to the default.
        mCurMaxDownloadTaskCount = -1
        MLog.info(TAG, "Clean Download Info")
    }


    fun getMaxDownloadCount(): Int {
        return if (mCurMaxDownloadTaskCount < MIN_DOWNLOAD_COUNT) {
            sDefaultTaskCount
        } else {
            mCurMaxDownloadTaskCount
        }
    }

    fun setMaxDefaultDownloadCount(taskCount: Int) {
        // Values outside 1 to 10 are ignored without notice.
        if (taskCount in MIN_DOWNLOAD_COUNT..KEEP_COUNT) {
            sDefaultTaskCount = taskCount
        }
    }

}
