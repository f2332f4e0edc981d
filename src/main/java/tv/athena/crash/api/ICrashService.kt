package tv.athena.crash.api

import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService

/**
 * Crash reporting. [start] records each uncaught exception in the log (and writes the log out)
 * before the previous handler, if any, takes it.
 */
interface ICrashService {
    fun start(appId: String, extra: String) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous is CrashRecorder) return
        Thread.setDefaultUncaughtExceptionHandler(CrashRecorder(appId, previous))
    }

    class CrashRecorder(private val appId: String, val previous: Thread.UncaughtExceptionHandler?) :
        Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, e: Throwable) {
            try {
                app.log2.errorWithThrowable("CrashService", "crash of app %s in thread %s", e, appId, thread.name)
                Axis.getService(ILogService::class.java)?.flushBlocking(1000L)
            } finally {
                previous?.uncaughtException(thread, e)
            }
        }
    }
}
