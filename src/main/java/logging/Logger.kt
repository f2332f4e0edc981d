package logging

import android.util.Log
import annotations.ExposedApi
import strings.formatCompat

object Logger {

    @JvmField
    var delegate: ILogSink? = null

    @JvmStatic
    @ExposedApi
    fun error(tag: String, format: String, throwable: Throwable? = null, vararg args: Any) {
        // A non-null delegate takes every call and android.util.Log is skipped. Log is used only
        // while it is null.
        delegate?.let {
            it.error(tag, format, throwable, *args)
            return
        }
        if (throwable != null) {
            Log.e(tag, formatCompat(format + " \n" + "Exception occurs at " + Log.getStackTraceString(throwable), *args))
        } else {
            Log.e(tag, formatCompat(format, *args))
        }
    }

    @JvmStatic
    @ExposedApi
    fun info(tag: String, format: String, vararg args: Any) {
        delegate?.let {
            it.i(tag, format, *args)
            return
        }
        Log.i(tag, formatCompat(format, *args))
    }

    @JvmStatic
    @ExposedApi
    fun verbose(tag: String, format: String, vararg args: Any) {
        delegate?.let {
            it.v(tag, format, *args)
            return
        }
        Log.v(tag, formatCompat(format, *args))
    }

    fun setDelegate(delegate: ILogSink?) {
        Logger.delegate = delegate
    }
}
