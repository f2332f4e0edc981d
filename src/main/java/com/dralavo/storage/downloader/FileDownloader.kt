package com.dralavo.storage.downloader

/** One file by key, through [DownloadManager]. */
object FileDownloader {
    /** [listener] hears a [DownloadResult] (any listener of one, as Java callers give it raw). */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun download(key: Any, url: String, path: String, listener: DownloadListener<*>?) =
        DownloadManager.download(key, url, path, listener as DownloadListener<DownloadResult<*>>?)

    @JvmStatic
    fun cancel(key: Any?) = DownloadManager.removeTask(key)
}
