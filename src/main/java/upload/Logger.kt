package upload

import android.util.Log

/** The uploaders' log: to the ILog set by the app, else to logcat. */
object Logger {
    var logger: ILog? = null

    fun info(tag: String, msg: String) {
        logger?.info(tag, msg) ?: Log.i(tag, msg)
    }

    fun i(tag: String, msg: String) = info(tag, msg)

    fun d(tag: String, msg: String) {
        logger?.debug(tag, msg) ?: Log.d(tag, msg)
    }
}
