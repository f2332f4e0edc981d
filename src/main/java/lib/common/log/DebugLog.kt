package lib.common.log

/** The push module's debug log (second copy's name), as its lock-screen report loggers call it. */
object DebugLog {
    private const val TAG = "push"

    fun error(msg: String) = app.log2.error(TAG, msg)
}
