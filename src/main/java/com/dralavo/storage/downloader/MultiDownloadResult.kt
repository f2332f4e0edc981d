package com.dralavo.storage.downloader

/** State of a group of downloads: the finished ones, the failed ones, and the share of bytes done (0..1). */
class MultiDownloadResult {
    var successList: MutableList<DownloadInfo<*>>? = ArrayList()
    var failList: MutableList<DownloadInfo<*>>? = ArrayList()
    var progress: Float = 0f
}
