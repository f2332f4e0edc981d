/*
 * Runs each download as an Observable on the IO scheduler that streams the response to path.tmp,
 * emits progress, and moves the finished file to its path. Progress, success and failure reach the
 * listener on the main thread. Each subscription is kept in running under its tag, and a new
 * download with the same tag disposes the old one. downloadMulti starts one download per file
 * under the sub-keys "key#index". It keeps those sub-keys in groups so that cancel can stop the
 * whole set, and it folds the per-file callbacks into one MultiDownloadResult.
 */
package com.dralavo.storage.downloader

import com.bi.basesdk.util.downloadspeed.DownloadSpeedMonitor
import com.yy.mobile.http.HostInterceptor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads a URL to a file, one download a key: progress and the result reach the listener on the
 * main thread. The file is written beside its path first and moved there when complete.
 */
object Downloader {

    private val client = OkHttpClient.Builder().addInterceptor(HostInterceptor()).build()
    /**
     * Maps each tag to the subscription of its current download.
     */
    private val running = ConcurrentHashMap<Any, Disposable>()

    @JvmStatic
    fun download(key: Any?, url: String?, path: String?, listener: DownloadListener<DownloadInfo<*>>?) {
        // The same instance is emitted for every progress step and handed to the final callback.
        val info = DownloadInfo(key, url, path)
        // Downloads with a null key are tracked by URL. Downloads with neither a key nor a URL
        // share one tag, so each one disposes the one before it.
        val tag = key ?: url ?: ""
        // Lets doFinally remove exactly this subscription's entry. It is assigned only after
        // subscribe returns, and before that doFinally removes nothing.
        var self: Disposable? = null
        val disposable = Observable.create<DownloadInfo<*>> { emitter ->
            if (url.isNullOrEmpty() || path.isNullOrEmpty()) throw IOException("no url or path: $url -> $path")
            val call = client.newCall(Request.Builder().url(url).build())
            val start = System.currentTimeMillis()
            // Disposing cancels the HTTP call, which makes a blocked read throw.
            emitter.setCancellable { call.cancel() }
            try { call.execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
                val body = response.body ?: throw IOException("no body for $url")
                // -1 when the server gives no length; fixed after the copy.
                info.total = body.contentLength()
                val target = File(path)
                target.parentFile?.mkdirs()
                val tmp = File("$path.tmp")
                body.byteStream().use { input ->
                    tmp.outputStream().use { out ->
                        val buf = ByteArray(8192)
                        var lastEmit = 0L
                        while (true) {
                            val n = input.read(buf)
                            if (n < 0) break
                            out.write(buf, 0, n)
                            info.current += n
                            // Emits once at least 65536 bytes have arrived since the last emit.
                            // With 8192-byte reads that is every eighth read, and a final stretch
                            // shorter than that is not emitted.
                            if (info.current - lastEmit >= 64 * 1024) {
                                lastEmit = info.current
                                emitter.onNext(info)
                            }
                        }
                    }
                }
                // With no known length, total becomes the bytes received, so a success reports
                // current equal to total.
                if (info.total <= 0) info.total = info.current
                // The elapsed time is measured from before the request, so it includes connecting.
                DownloadSpeedMonitor.addSample(info.current, System.currentTimeMillis() - start)
                // If the rename fails, the temp file is copied over the target and then deleted.
                if (!tmp.renameTo(target)) {
                    tmp.copyTo(target, true)
                    tmp.delete()
                }
            } } catch (e: IOException) { if (!emitter.isDisposed) throw e; return@create }
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { self?.let { running.remove(tag, it) } }
                .subscribe({ listener?.onLoading(key, it) }, {
                    // The error is kept on the same info object that the listener receives.
                    info.errorInfo = it
                    listener?.onFailure(key, info)
                }, { listener?.onSuccess(key, info) })
        self = disposable
        // Any download already running under this tag is disposed and replaced.
        running.put(tag, disposable)?.dispose()
        // Skipped if the subscription is already disposed.
        if (!disposable.isDisposed) listener?.onSubscribe(key, disposable)
    }

    /** Stops the download of this key (or of each file of a group); its listener hears nothing more. */
    @JvmStatic
    fun cancel(key: Any?) {
        // Covers both a plain download and a group, because a group key's sub-keys are disposed
        // one by one.
        key?.let { running.remove(it)?.dispose() }
        key?.let { groups.remove(it)?.forEach { sub -> running.remove(sub)?.dispose() } }
    }

    /**
     * Maps a group key to its sub-keys, for as long as the group is unfinished.
     */
    private val groups = ConcurrentHashMap<Any, List<Any>>()

    /** Downloads each URL to the path of the same index under one key: progress over the group, success once every file came, else failure. */
    @JvmStatic
    fun downloadMulti(key: Any?, urls: List<String>, paths: List<String>, listener: DownloadListener<MultiDownloadResult>?) {
        val result = MultiDownloadResult()
        // Each file's finished fraction, from 0 to 1.
        val done = FloatArray(urls.size)
        // A null key gives sub-keys starting with "null#". Two groups under the same key share
        // sub-keys, so the newer group's downloads replace the older ones.
        val subKeys = urls.indices.map { "$key#$it" }
        key?.let { groups[it] = subKeys }
        // All callbacks run on the main thread, so left and done change on one thread only.
        var left = urls.size
        // An empty list succeeds at once, and the loop below then starts nothing.
        if (left == 0) listener?.onSuccess(key, result)
        fun finish(i: Int) {
            done[i] = 1f
            // Only the last file to finish reports, and it reports success only if no file failed.
            if (--left > 0) return
            key?.let { groups.remove(it) }
            if (result.failList.isNullOrEmpty()) listener?.onSuccess(key, result) else listener?.onFailure(key, result)
        }
        urls.forEachIndexed { i, url ->
            download(subKeys[i], url, paths[i], object : DownloadListener<DownloadInfo<*>> {
                override fun onLoading(k: Any?, info: DownloadInfo<*>) {
                    // A file with an unknown length keeps its previous fraction until it finishes.
                    if (info.total > 0) done[i] = info.current * 1f / info.total
                    // For example, three files at 1, 0.5 and 0 give (1 + 0.5 + 0) / 3 = 0.5.
                    result.progress = done.sum() / urls.size
                    listener?.onLoading(key, result)
                }

                override fun onSuccess(k: Any?, info: DownloadInfo<*>) {
                    // Skipped if the list has been set to null; finish still counts the file.
                    result.successList?.add(info)
                    finish(i)
                }

                override fun onFailure(k: Any?, info: DownloadInfo<*>) {
                    result.failList?.add(info)
                    finish(i)
                }
            })
        }
    }
}
