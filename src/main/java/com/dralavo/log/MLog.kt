package com.dralavo.log

import android.util.Log

/** Short tagged info logging, written through [Logger]. */
object MLog {
    @JvmStatic
    fun info(tag: String?, msg: String?) = Logger.write(Log.INFO, tag, msg.toString(), null)
}
