package support.common.feedback.flush

import tv.athena.feedback.hide.logflush.LogFlushTask

/**
 * The feedback log flush in progress; with [multiProcessLog] the app's other processes are asked to
 * write out their logs too before the upload.
 */
class LogFlushRegistry private constructor() {
    @Volatile
    var multiProcessLog = false

    @Volatile
    private var lastTask: LogFlushTask? = null

    fun supportMultiProcessLog(): Boolean = multiProcessLog

    internal fun getLastTask(): LogFlushTask? = lastTask

    internal fun setLastTask(task: LogFlushTask?) {
        lastTask = task
    }

    companion object {
        @JvmStatic
        val instance = LogFlushRegistry()
    }
}
