/*
 * Sends debug, info and error lines with android.util.Log priorities to the log sink from
 * DavinciRegistry; with no sink registered each call does nothing.
 */
package com.dralavo.davinci.util

import android.util.Log
import com.dralavo.davinci.editor.DavinciRegistry

/** Forwards the editor's log lines to the option's LogSink. */
object LogUtil {

    fun debug(tag: String, msg: String) = log(Log.DEBUG, tag, msg)

    fun info(tag: String, msg: String) = log(Log.INFO, tag, msg)

    fun error(tag: String, msg: String) = log(Log.ERROR, tag, msg)

    private fun log(priority: Int, tag: String, msg: String) {
        DavinciRegistry.getLog()?.log(priority, tag, msg)
    }
}
