package com.dralavo.storage.downloader

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import okhttp3.Request
import com.yy.mobile.http.HostInterceptor

/**
 * Downloads a URL to a file, one download a key: progress and the result reach the listener on the
 * main thread. The file is written beside its path first and moved there when complete.
 */
object Downloader {

    private val client = OkHttpClient.Builder().addInterceptor(HostInterceptor()).build()
    private val running = ConcurrentHashMap<Any, Disposable>()

    @JvmStatic
    fun download(key: Any?, url: String?, path: String?, listener: DownloadListener<DownloadInfo<*>>?) {
        val info = DownloadInfo(key, url, path)
        val tag = key ?: url ?: ""
        val disposable = Observable.create<DownloadInfo<*>> { emitter ->
            if (url.isNullOrEmpty() || path.isNullOrEmpty()) throw IOException("no url or path: $url -> $path")
            val call = client.newCall(Request.Builder().url(url).build())
            emitter.setCancellable { call.cancel() }
            call.execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
                val body = response.body ?: throw IOException("no body for $url")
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
                            if (info.current - lastEmit >= 64 * 1024) {
                                lastEmit = info.current
                                emitter.onNext(info)
                            }
                        }
                    }
                }
                if (info.total <= 0) info.total = info.current
                if (!tmp.renameTo(target)) {
                    tmp.copyTo(target, true)
                    tmp.delete()
                }
            }
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { running.remove(tag) }
                .subscribe({ listener?.onLoading(key, it) }, {
                    info.errorInfo = it
                    listener?.onFailure(key, info)
                }, { listener?.onSuccess(key, info) })
        running.put(tag, disposable)?.dispose()
        if (!disposable.isDisposed) listener?.onSubscribe(key, disposable)
    }

    /** Stops the download of this key; its listener hears nothing more. */
    @JvmStatic
    fun cancel(key: Any?) {
        key?.let { running.remove(it)?.dispose() }
    }
}
