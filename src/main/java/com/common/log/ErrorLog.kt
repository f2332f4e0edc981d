package com.common.log

import app.ads.bridge.LogBridge

/** Error messages of the AdMob ad views, sent to the ad layer's log. */
object ErrorLog {
    fun warn(msg: String, where: String) = LogBridge.info("GpAdView", "$msg $where")

    fun log(msg: String, where: String) = warn(msg, where)

    fun logWithTag(msg: String, where: String) = warn(msg, where)

    fun error(msg: String, e: Throwable) = LogBridge.info("GpAdView", "$msg $e")

    fun logException(msg: String, e: Throwable) = error(msg, e)
}
