/*
 * Offers static, tag-first log calls that pass straight to Logger.write, so they follow its
 * routing to listeners or android.util.Log. The helpers differ only in priority, argument order
 * and whether a throwable is sent.
 */
package com.dralavo.log

import android.util.Log

/** Tagged log calls, written through [Logger]. */
object Logger2 {
    @JvmStatic
    fun info(tag: String?, msg: String?) = Logger.write(Log.INFO, tag, msg.toString(), null)

    @JvmStatic
    fun infoFormat(tag: String?, format: String, vararg args: Any?) =
        Logger.write(Log.INFO, tag, String.format(format, *args), null)

    @JvmStatic
    fun debug(tag: String?, msg: String?) = Logger.write(Log.DEBUG, tag, msg.toString(), null)

    @JvmStatic
    fun d(tag: String?, msg: String?) = Logger.write(Log.DEBUG, tag, msg.toString(), null)

    @JvmStatic
    fun log(tag: String?, msg: String?) = Logger.write(Log.INFO, tag, msg.toString(), null)

    @JvmStatic
    fun error(tag: String?, msg: String?) = Logger.write(Log.ERROR, tag, msg.toString(), null)

    @JvmStatic
    fun error(tag: String?, msg: String?, tr: Throwable?) = Logger.write(Log.ERROR, tag, msg.toString(), tr)

    /**
     * The throwable's toString serves as the message, so a null throwable gives the line "null"
     * with no stack trace.
     */
    @JvmStatic
    fun error(tag: String?, tr: Throwable?) = Logger.write(Log.ERROR, tag, tr.toString(), tr)

    @JvmStatic
    fun e(tag: String?, tr: Throwable?, msg: String?) = Logger.write(Log.ERROR, tag, msg.toString(), tr)

    @JvmStatic
    fun exception(tag: String?, tr: Throwable?) = Logger.write(Log.ERROR, tag, tr.toString(), tr)
}
