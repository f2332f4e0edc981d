package com.common.log

import app.ads.bridge.LogBridge

/** Debug messages of the AdMob ad views, sent to the ad layer's log. */
object DebugLog {
    fun log(msg: String) = LogBridge.debug("GpAdView", msg)

    fun info(msg: String) = LogBridge.info("GpAdView", msg)
}
