/*
 * Funnels every log call in the app into write, which hands the line to the registered listeners
 * or, while none is registered, prints it with android.util.Log. The helpers and Tagged differ
 * only in the priority, tag and throwable they pass. A null message becomes the text "null".
 */
package com.dralavo.log

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's log facade. Lines go to the added listeners (the log service), or to android.util.Log
 * while none is added. [tag] (also tagged, get, withTag) gives a logger with a fixed tag.
 */
object Logger {
    private const val DEFAULT_TAG = "vfly"
    /**
     * Copy-on-write, so write iterates a snapshot: a listener added while a line is being
     * delivered first receives the next line.
     */
    private val listeners = CopyOnWriteArrayList<LogListener>()

    @JvmStatic
    fun addListener(listener: LogListener) {
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun write(prio: Int, tag: String?, msg: String, tr: Throwable?) {
        if (listeners.isEmpty()) {
            // The default tag and the appended stack trace apply only on this path. Listeners get
            // the tag as given, possibly null, and get the throwable separately.
            Log.println(prio, tag ?: DEFAULT_TAG, if (tr == null) msg else msg + "\n" + Log.getStackTraceString(tr))
        } else {
            listeners.forEach { it.onLog(prio, tag, msg, tr) }
        }
    }

    @JvmStatic
    fun info(msg: String?) = write(Log.INFO, null, msg.toString(), null)

    @JvmStatic
    fun info(tag: String?, msg: String?) = write(Log.INFO, tag, msg.toString(), null)

    @JvmStatic
    fun debug(msg: String?) = write(Log.DEBUG, null, msg.toString(), null)

    @JvmStatic
    fun log(msg: String?) = write(Log.INFO, null, msg.toString(), null)

    @JvmStatic
    fun log(tag: String?, msg: String?) = write(Log.INFO, tag, msg.toString(), null)

    /**
     * A Throwable passed as msg is also sent as the throwable, so its stack trace is kept; any
     * other object is only turned into a string.
     */
    @JvmStatic
    fun warn(msg: Any?) = write(Log.WARN, null, msg.toString(), msg as? Throwable)

    @JvmStatic
    fun error(msg: Any?) = write(Log.ERROR, null, msg.toString(), msg as? Throwable)

    @JvmStatic
    fun error(tag: String?, msg: String?) = write(Log.ERROR, tag, msg.toString(), null)

    @JvmStatic
    fun logThrowable(tr: Throwable?) = write(Log.ERROR, null, tr.toString(), tr)

    @JvmStatic
    fun tag(tag: String): Tagged = Tagged(tag)

    @JvmStatic
    fun tagged(tag: String): Tagged = Tagged(tag)

    @JvmStatic
    fun get(tag: String): Tagged = Tagged(tag)

    @JvmStatic
    fun withTag(tag: String): Tagged = Tagged(tag)

    class Tagged(private val tag: String) {
        fun info(msg: String?) = write(Log.INFO, tag, msg.toString(), null)

        fun warn(msg: String?) = write(Log.WARN, tag, msg.toString(), null)

        // String.format throws on a format that does not match args, and then nothing is written.
        fun error(tr: Throwable?, format: String, vararg args: Any?) =
            write(Log.ERROR, tag, String.format(format, *args), tr)

        fun error(msg: String?, tr: Throwable?) = write(Log.ERROR, tag, msg.toString(), tr)

        fun exception(tr: Throwable?) = write(Log.ERROR, tag, tr.toString(), tr)

        fun log(tr: Throwable?, msg: String?) = write(if (tr == null) Log.INFO else Log.ERROR, tag, msg.toString(), tr)
    }
}
