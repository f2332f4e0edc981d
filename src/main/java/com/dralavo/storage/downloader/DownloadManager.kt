/*
 * Downloads a list of URLs as one task on a worker pool, keyed so that only the latest task for a
 * key is kept in the task map. Each file goes to a part file beside its path, and the part file is
 * renamed when complete. Byte counts are added into one shared result. The outcome is posted to
 * the main thread and reaches the listener only if the task is still the one mapped to its key.
 * Starting a new download under the same key, or calling removeTask, cancels the old task and
 * silences it.
 */
package com.dralavo.storage.downloader

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yy.mobile.http.HostInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

/**
 * Downloads files by key on a worker pool, each to a part file renamed when complete; the
 * listener hears the outcome on the main thread. A key's downloads stop on removeTask.
 */
object DownloadManager {
    /**
     * Built on the first fetch, so the host interceptor is set up only once a download runs.
     */
    private val client by lazy { OkHttpClient.Builder().addInterceptor(HostInterceptor()).build() }
    /**
     * At most three tasks run at once; the rest wait in the pool's queue.
     */
    private val pool = Executors.newFixedThreadPool(3)
    private val tasks = ConcurrentHashMap<Any, Future<*>>()
    /**
     * Posts the outcome to the main thread, which is where the listener is called.
     */
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun initialize(context: Context) {
    }

    /**
     * One URL is treated as a one-element list, and a null URL becomes an empty string before
     * fetch sees it.
     */
    @JvmStatic
    fun download(key: Any, url: String?, path: String, listener: DownloadListener<DownloadResult<*>>?) =
        download(key, listOf(url.orEmpty()), listOf(path), listener)

    /** Downloads each of [urls] to the path at its index; success once all are written. */
    @JvmStatic
    fun download(key: Any, urls: List<String>, paths: List<String>, listener: DownloadListener<DownloadResult<*>>?) {
        // The task's body needs a reference to the task itself for remove(key, task), so the
        // variable is declared before the task is built.
        lateinit var task: FutureTask<Unit>
        task = FutureTask<Unit> {
            // The result names only the first URL and path, but its current and total add up over
            // every file.
            val result = DownloadResult(key, urls.firstOrNull(), paths.firstOrNull())
            try {
                // Files are fetched in order, and the first exception stops the rest while files
                // already written stay in place. A path list shorter than the URL list throws here
                // and ends in failure.
                urls.forEachIndexed { i, url -> fetch(url, File(paths[i]), result) }
                result.status = DownloadResult.STATUS_SUCCESS
                // remove(key, task) succeeds only while the key still maps to this task. For
                // example, download("a") followed by a second download("a") replaces the mapping,
                // so the first task finds no match and stays silent.
                main.post { if (tasks.remove(key, task)) listener?.onSuccess(key, result) }
            } catch (e: Exception) {
                // Every Exception ends up here, including cancellation and a rename that fails.
                result.status = DownloadResult.STATUS_FAILURE
                result.error = e
                main.post { if (tasks.remove(key, task)) listener?.onFailure(key, result) }
            }
        }
        // The task is registered before it runs, so its own remove can find it. Any earlier task
        // for the key is cancelled with interrupt.
        tasks.put(key, task)?.cancel(true)
        pool.execute(task)
    }

    private fun fetch(url: String, file: File, result: DownloadResult<*>) {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            val body = response.body ?: throw IOException("no body for $url")
            // An unknown length (-1) counts as 0. For example, files of 1000 bytes and of unknown
            // length give a total of 1000.
            result.total += body.contentLength().coerceAtLeast(0)
            file.parentFile?.mkdirs()
            val part = File(file.path + ".part")
            // current grows only after a whole file has been copied, by the byte count that copyTo
            // returns.
            body.byteStream().use { input -> part.outputStream().use { result.current += input.copyTo(it) } }
            // A cancel can land while the copy is still running. Checking the interrupt flag keeps
            // the part file of a cancelled download from being renamed into place.
            if (Thread.currentThread().isInterrupted) throw IOException("cancelled")
            // An existing file is deleted first, so the rename does not depend on whether renameTo
            // overwrites on this platform.
            if (file.exists()) file.delete()
            if (!part.renameTo(file)) throw IOException("cannot write $file")
        }
    }

    /** Stops the downloads of [key]; its listener hears nothing more. */
    @JvmStatic
    fun removeTask(key: Any?) {
        // Once the entry is gone, the task's own remove(key, task) fails, so no callback follows.
        // A null key does nothing.
        if (key != null) tasks.remove(key)?.cancel(true)
    }
}
