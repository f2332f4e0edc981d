package com.dralavo.storage.downloader

import io.reactivex.disposables.Disposable

/** Downloads through [Downloader], telling its listener in [DownloadResult] form. */
object FileDownloader {

    /** [listener] hears a [DownloadResult] (any listener of one, as Java callers give it raw). */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun download(key: Any?, url: String?, path: String?, anyListener: DownloadListener<*>?) {
        val listener = anyListener as DownloadListener<DownloadResult<*>>?
        Downloader.download(key, url, path, object : DownloadListener<DownloadInfo<*>> {
            override fun onSubscribe(key: Any?, disposable: Disposable?) {
                listener?.onSubscribe(key, disposable)
            }

            override fun onLoading(key: Any?, info: DownloadInfo<*>) {
                listener?.onLoading(key, result(info, DownloadResult.STATUS_LOADING))
            }

            override fun onSuccess(key: Any?, info: DownloadInfo<*>) {
                listener?.onSuccess(key, result(info, DownloadResult.STATUS_SUCCESS))
            }

            override fun onFailure(key: Any?, info: DownloadInfo<*>) {
                listener?.onFailure(key, result(info, DownloadResult.STATUS_FAILURE))
            }
        })
    }

    /** Downloads each URL to the path of the same index under one key (see [Downloader.downloadMulti]). */
    @JvmStatic
    fun downloadAll(key: Any?, urls: List<String>, paths: List<String>, listener: DownloadListener<MultiDownloadResult>?) =
        Downloader.downloadMulti(key, urls, paths, listener)

    @JvmStatic
    fun cancel(key: Any?) = Downloader.cancel(key)

    private fun result(info: DownloadInfo<*>, status: Int) = DownloadResult(info.key, info.url, info.path).also {
        it.status = status
        it.current = info.current
        it.total = info.total
        it.error = info.errorInfo
    }
}
