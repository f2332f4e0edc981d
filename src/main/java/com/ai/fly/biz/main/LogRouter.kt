package com.ai.fly.biz.main

import android.util.Log
import app.context.MessageSink

/**
 * The ad layer's log sink: writes its messages to the system log.
 */
class LogRouter : MessageSink {
    override fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    override fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
