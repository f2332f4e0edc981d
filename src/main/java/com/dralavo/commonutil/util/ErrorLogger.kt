package com.dralavo.commonutil.util

import com.dralavo.log.Logger

/** Error lines for the app log, written through [Logger] under the tag "ErrorLogger" or the given one. */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    @JvmStatic
    fun log(msg: String?) = Logger.error(TAG, msg)

    @JvmStatic
    fun logError(msg: String?) = Logger.error(TAG, msg)

    @JvmStatic
    fun report(msg: String?) = Logger.error(TAG, msg)

    @JvmStatic
    fun info(tag: String?, msg: Any?) = Logger.info(tag, msg.toString())

    @JvmStatic
    fun error(tag: String?, msg: Any?) = Logger.error(tag, msg.toString())
}
