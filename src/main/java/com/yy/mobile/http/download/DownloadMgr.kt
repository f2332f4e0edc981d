package com.yy.mobile.http.download

/** The YY download queue's limit of downloads at once, which HttpDownloadSpeedMonitor sets from the measured speed. */
object DownloadMgr {
    @Volatile
    private var maxDownloadingCount = 3

    fun setMaxDownloadingCount(count: Int) {
        maxDownloadingCount = count
    }
}
