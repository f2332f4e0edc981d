/*
 * Downloads image URLs into a cache directory, one file per URL named by MD5.md5, and reports
 * progress and results to listeners on the main thread. init must run first, because it sets the
 * cache directory and OkHttp client that load, the download tasks and getCacheFile use. load
 * starts at most one download per URL and records it in loadingUrls and pendingLoads. finishByTag
 * and moveLoadingToFinished request stops by adding URLs to finishedUrls, which the running
 * download polls. All three lists are shared across threads under the loadingUrls lock.
 */
package com.dralavo.davinci.util

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.dralavo.commonutil.util.MD5
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import com.yy.mobile.http.HostInterceptor
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object DeBitmapLoader {

    /**
     * Set only by init; the shown code uses it just as the marker checkInitialized tests.
     */
    private var app: Application? = null

    /**
     * Each task only enqueues an OkHttp call and returns, so the transfers themselves run on
     * OkHttp's dispatcher threads, not on these two.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(2)

    private lateinit var cacheDir: File

    private lateinit var okHttpClient: OkHttpClient

    // 正在下载中的
    private val loadingUrls = ArrayList<String>()
    /**
     * Links each caller tag to the URL it started, so finishByTag can find the URLs to stop;
     * entries are dropped on success or failure.
     */
    private val pendingLoads = ArrayList<LoadTag>()
    private fun checkInitialized() {
        app ?: throw RuntimeException("DeGlideLoader uninitialized")
    }

    fun init(app: Application, cacheRootDir: File) {
        DeBitmapLoader.app = app
        cacheDir = File(cacheRootDir, "image_cache")
        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(HostInterceptor())
            .build()
        cacheDir.mkdirs()
    }

    fun isCached(url: String?): Boolean {
        checkInitialized()
        // A null url skips the lookup and falls through to false. Data is written to a .part file
        // and renamed only on success, so only finished downloads count.
        url?.let { File(cacheDir, md5Key(url)).exists() }?.let { return it }
        return false
    }

    fun getCacheFile(url: String): File {
        return File(cacheDir, md5Key(url))
    }

    private fun md5Key(url: String): String {
        return MD5.md5(url)
    }

    fun isLoading(url: String?): Boolean {
        // Reads without its own lock; load calls it inside the loadingUrls block.
        return url != null && url in loadingUrls
    }

    // load start when true, else false(already loading)
    fun load(tag: Any, url: String, callback: DownloadListener?): Boolean {
        checkInitialized()

        val start: Boolean
        synchronized(loadingUrls) {
            if (isLoading(url)) {
                start = false
                LogUtil.info("DeGlideLoader", "$url is loading")
            } else {
                // Submitting before the lists are updated works because the notify methods take
                // the same lock and so wait until this block ends.
                executor.submit(DownloadTask(url, callback))
                loadingUrls += url
                pendingLoads += LoadTag(tag, url)
                start = true
            }
        }
        return start
    }

    // urls whose running download should stop
    private val finishedUrls = ArrayList<String>()

    /**
     * Only marks the URLs; loadingUrls keeps each one until its task stops and removes it.
     */
    fun moveLoadingToFinished() {
        synchronized(loadingUrls) {
            finishedUrls.addAll(loadingUrls)
        }
    }

    fun finishByTag(tag: Any) {
        synchronized(loadingUrls) {
            val urls = pendingLoads.filter { it.tag == tag }.map { it.url }
            finishedUrls.addAll(urls)
        }
    }

    class DownloadTask(val url: String, val listener: DownloadListener?) : Runnable {
        /**
         * Callbacks are posted here so listeners run on the main thread.
         */
        private val handler = Handler(Looper.getMainLooper())

        private fun notifyFailed(e: Exception) {
            // Clearing all three lists lets a later load restart this URL and drops any stop
            // request left for it.
            synchronized(loadingUrls) {
                loadingUrls -= url
                pendingLoads.removeAll { it.url == url }
                finishedUrls.removeAll { it == url }
            }
            handler.post {
                listener?.onFailure(url, e)
            }
        }

        private fun notifyProgress(progress: Int) {
            handler.post {
                listener?.onProgress(url, progress)
            }
        }

        private fun notifySuccess(path: String) {
            synchronized(loadingUrls) {
                loadingUrls -= url
                pendingLoads.removeAll { it.url == url }
                finishedUrls.removeAll { it == url }
            }
            handler.post {
                listener?.onSuccess(url, path)
            }
        }

        override fun run() {
            val request = Request.Builder().url(url).build()
            val targetFile = getCacheFile(url)
            // enqueue returns at once, so run() ends before the response arrives, and the
            // callbacks below run on an OkHttp thread.
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    notifyFailed(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    LogUtil.info("DeBitmapLoader", "download list ${loadingUrls.size}")
                    try {
                        if (!response.isSuccessful) {
                            notifyFailed(IOException("HTTP ${response.code}"))
                            return
                        }
                        // Writing to a .part file and renaming it after a full read keeps
                        // getCacheFile's path absent until the data is complete.
                        File(targetFile.path + ".part").let { file ->
                            FileOutputStream(file).use { fos ->
                                val inputStream = response.body?.byteStream() ?: run {
                                    notifyFailed(Exception("response body is null"))
                                    return
                                }
                                // contentLength is -1 when the length is unknown, which turns off
                                // progress reports.
                                val total = response.body?.contentLength() ?: -1L
                                val buffer = ByteArray(2048)
                                var numRead: Int
                                var off = 0
                                var lastNotify = System.currentTimeMillis()
                                var interrupt = false
                                while (inputStream.read(buffer).also { numRead = it } != -1) {
                                    fos.write(buffer, 0, numRead)
                                    off += numRead
                                    // Stop requests and progress are checked at most once per 300
                                    // ms of reading, so a quick download can finish before a stop
                                    // is seen. Example: off 512000 of total 1024000 reports 50.
                                    if (System.currentTimeMillis() - lastNotify > 300) {
                                        val stop = synchronized(loadingUrls) {
                                            // removeAll returns true only when a stop was queued
                                            // for this URL, and it consumes that request.
                                            finishedUrls.removeAll { it == url }
                                        }
                                        if (stop) {
                                            interrupt = true
                                            break
                                        } else {
                                            if (total > 0) notifyProgress((off * 1.0 / total * 100).toInt())
                                            lastNotify = System.currentTimeMillis()
                                        }
                                    }
                                }
                                // A stopped download clears only loadingUrls and calls no listener
                                // method.
                                if (interrupt) {
                                    synchronized(loadingUrls) {
                                        loadingUrls.remove(url)
                                    }
                                } else if (file.renameTo(targetFile)) {
                                    notifySuccess(targetFile.absolutePath)
                                } else {
                                    notifyFailed(IOException("can't move the download to $targetFile"))
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        notifyFailed(e)
                    } finally {
                        // Runs on every path, including the early returns for a failed status or a
                        // null body.
                        response.close()
                    }
                    LogUtil.info("DeBitmapLoader", "download list ${loadingUrls.size}")
                }
            })
        }
    }

    class LoadTag(val tag: Any, val url: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LoadTag) return false
            if (tag != other.tag) return false
            if (url != other.url) return false
            return true
        }

        override fun hashCode(): Int {
            var result = tag.hashCode()
            result = 31 * result + url.hashCode()
            return result
        }

        override fun toString(): String {
            return "LoadTag(tag=$tag, url=$url)"
        }
    }

    /**
     * Methods run on the main thread; onProgress gets 0 to 100, and only when the body length is
     * known.
     */
    interface DownloadListener {
        fun onSuccess(url: String, path: String)
        fun onProgress(url: String, progress: Int)
        fun onFailure(url: String, exception: Exception)
    }
}
