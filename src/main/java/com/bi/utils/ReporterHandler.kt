/*
 * Routes log messages into HiicatReporter's queue on the thread whose Looper was current when the
 * handler was built: 1 adds a string, 50 clears the queue and 99 flushes it.
 */
package com.bi.utils

import android.os.Handler
import android.os.Message

class ReporterHandler : Handler() {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            1 -> // 获取日志
                if (HiicatReporter.logQueue.size < 50) {
                    HiicatReporter.logQueue.add(msg.obj as String)
                }
            99 ->
                HiicatReporter.flushPending()
            50 -> {
                HiicatReporter.logQueue.clear()
            }
        }
    }
}
