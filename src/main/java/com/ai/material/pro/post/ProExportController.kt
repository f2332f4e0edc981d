/*
 * Owns a coroutine scope bound to the main dispatcher and one Job, both built in init.
 * doSomethingAsync launches into that scope, logs on the main thread, then switches to the IO
 * dispatcher and logs again. isProcessing only reads mProcessing.
 */
package com.ai.material.pro.post

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProExportController(context: Context) {

    companion object {

        private val TAG = "KTExportProController"
    }

    private var coroutineScope: CoroutineScope? = null
    lateinit var coroutineJob: Job
    private var mAppContext: Context? = null
    private val coroutineContext
        get() = Dispatchers.Main + coroutineJob

    val isProcessing
        get() = mProcessing

    private var mProcessing = false

    init {
        mAppContext = context.applicationContext
        coroutineJob = Job()
        // Must run after coroutineJob is assigned, because the context getter reads that lateinit
        // property and would throw if it were unset.
        coroutineScope = CoroutineScope(coroutineContext)
    }

    fun doSomethingAsync() {
        coroutineScope?.launch {
            // 在主线程中执行的任务
            Log.d(TAG, "MAIN THREAD name-->" + Thread.currentThread().name)

            // 在 IO 线程中执行的任务
            withContext(Dispatchers.IO) {
                Log.d(TAG, "OTHER THREAD name-->" + Thread.currentThread().name)
            }
        }
    }
}
