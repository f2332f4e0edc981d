package com.dralavo.log

/** Receives every line that [Logger] writes; prio is an android.util.Log priority. */
interface LogListener {
    fun onLog(prio: Int, tag: String?, msg: String, tr: Throwable?)
}
