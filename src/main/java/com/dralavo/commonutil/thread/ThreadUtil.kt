/*
 * Sends background work to one shared cached thread pool and main-thread work to one Handler on
 * the main looper. Both are created lazily on first use.
 */
package com.dralavo.commonutil.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The app's main-thread handler and background thread pool. */
object ThreadUtil {
    private val mainLooperHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * A cached pool reuses idle threads and starts new ones without limit, so a task passed to any
     * execute-style method below is never queued.
     */
    private val pool: ExecutorService by lazy { Executors.newCachedThreadPool() }

    /** Receives a result on the main thread. */
    interface Callback<T> {
        fun onResult(result: T)
    }

    @JvmStatic
    fun executor(): ExecutorService = pool

    @JvmStatic
    fun execute(task: Runnable) = pool.execute(task)

    @JvmStatic
    fun runAsync(task: Runnable) = pool.execute(task)

    @JvmStatic
    fun runInBackground(task: Runnable) = pool.execute(task)

    @JvmStatic
    fun runOnBackground(task: Runnable) = pool.execute(task)

    @JvmStatic
    fun getMainHandler(): Handler = mainLooperHandler

    @JvmStatic
    fun getHandler(): Handler = mainLooperHandler

    /**
     * Looper.myLooper() is null on a thread without a looper, so such a thread counts as not main.
     */
    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    @JvmStatic
    fun post(task: Runnable) {
        mainLooperHandler.post(task)
    }

    @JvmStatic
    fun postDelayed(task: Runnable, delayMillis: Long) {
        mainLooperHandler.postDelayed(task, delayMillis)
    }

    /** Runs the task now when on the main thread, else posts it there. */
    @JvmStatic
    fun runOnUiThread(task: Runnable) {
        // On the main thread the task finishes before this returns. Elsewhere it runs later, so
        // callers cannot rely on its effects right away.
        if (isMainThread()) task.run() else mainLooperHandler.post(task)
    }

    @JvmStatic
    fun runOnMain(task: Runnable) = runOnUiThread(task)

    @JvmStatic
    fun runOnMainThread(task: Runnable) = runOnUiThread(task)

    @JvmStatic
    fun <T> postResult(callback: Callback<T>?, result: T) {
        // A null callback drops the result.
        if (callback != null) {
            runOnUiThread { callback.onResult(result) }
        }
    }
}
