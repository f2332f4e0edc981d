/*
 * Routes error, info and verbose calls to an ILogSink when one is set, and otherwise to
 * android.util.Log. On the Log path the message is formatted with formatCompat first. The delegate
 * is one shared mutable field, so setting it redirects those three calls for every caller at once.
 * The other helpers never consult the sink.
 */
package logging

import android.util.Log
import annotations.ExposedApi
import strings.formatCompat

object Logger {

    /**
     * Null means output falls back to Android Log.
     */
    @JvmField
    var delegate: ILogSink? = null

    @JvmStatic
    @ExposedApi
    fun error(tag: String, format: String, throwable: Throwable? = null, vararg args: Any) {
        // The return inside let exits the method, so the Log branch runs only when delegate is
        // null.
        delegate?.let {
            it.error(tag, format, throwable, *args)
            return
        }
        // With a throwable, the formatted text is followed by a newline and the stack trace from
        // Log.getStackTraceString.
        if (throwable != null) {
            Log.e(tag, format.formatCompat(*args) + " \n" + "Exception occurs at " + Log.getStackTraceString(throwable))
        } else {
            Log.e(tag, format.formatCompat(*args))
        }
    }

    @JvmStatic
    @ExposedApi
    fun info(tag: String, format: String, vararg args: Any) {
        delegate?.let {
            it.i(tag, format, *args)
            return
        }
        Log.i(tag, format.formatCompat(*args))
    }

    @JvmStatic
    @ExposedApi
    fun verbose(tag: String, format: String, vararg args: Any) {
        delegate?.let {
            it.v(tag, format, *args)
            return
        }
        Log.v(tag, format.formatCompat(*args))
    }

    /**
     * Has the same effect as assigning the field; passing null restores Android Log output.
     */
    fun setDelegate(delegate: ILogSink?) {
        Logger.delegate = delegate
    }

    // The members below go to the app.log2 facade (LogKt); untagged ones log under DEFAULT_TAG.
    const val DEFAULT_TAG = "vfly"

    /**
     * Returns the object itself, which gives Java callers a static getInstance() accessor.
     */
    @JvmStatic
    val instance: Logger
        get() = this

    @JvmStatic fun d(tag: String, msg: String) = app.log2.debug(tag, msg)
    @JvmStatic fun debug(tag: String, msg: String) = app.log2.debug(tag, msg)
    @JvmStatic fun debug(msg: String) = app.log2.debug(DEFAULT_TAG, msg)
    @JvmStatic fun debug(tag: String, msg: String, tr: Throwable?) = app.log2.errorWithThrowable(tag, msg, tr)
    @JvmStatic fun debugDefault(tag: String, msg: String) = app.log2.debugDefault(tag, msg)
    @JvmStatic fun debugf(tag: String, format: String, vararg args: Any?) = app.log2.debugf(tag, format, *args)
    @JvmStatic fun i(tag: String, msg: String) = app.log2.info(tag, msg)
    @JvmStatic fun i(msg: String) = app.log2.info(DEFAULT_TAG, msg)
    @JvmStatic fun info(msg: String) = app.log2.info(DEFAULT_TAG, msg)
    @JvmStatic fun infof(tag: String, format: String, vararg args: Any?) = app.log2.infof(tag, format, *args)
    /**
     * This format overload of log maps to infof, so it logs at info level.
     */
    @JvmStatic fun log(tag: String, format: String, vararg args: Any?) = app.log2.infof(tag, format, *args)
    @JvmStatic fun log(msg: String) = app.log2.info(DEFAULT_TAG, msg)
    @JvmStatic fun warn(tag: String, msg: String) = app.log2.warn(tag, msg)
    @JvmStatic fun warnf(tag: String, format: String, vararg args: Any?) = app.log2.warnf(tag, format, *args)
    /**
     * Kotlin callers can omit tr, and it is then passed on as null.
     */
    @JvmStatic fun e(tag: String, msg: String, tr: Throwable? = null) = app.log2.errorWithThrowable(tag, msg, tr)
    @JvmStatic fun error(msg: String) = app.log2.error(DEFAULT_TAG, msg)
    @JvmStatic fun errorf(tag: String, format: String, vararg args: Any?) = app.log2.errorf(tag, format, *args)
    @JvmStatic fun errorWithThrowable(tag: String, format: String, tr: Throwable?, vararg args: Any?) =
        app.log2.errorWithThrowable(tag, format, tr, *args)

    /** Logs a state that the code should never reach, with the stack of the caller. */
    @JvmStatic fun ensureNotReachHere(tag: String, msg: String, tr: Throwable? = null) =
        app.log2.errorWithThrowable(tag, msg, tr ?: IllegalStateException(msg))
}
