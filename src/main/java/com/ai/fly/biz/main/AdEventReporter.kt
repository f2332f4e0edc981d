package com.ai.fly.biz.main

import android.util.Log
import app.ad.AdSource

/**
 * The ad layer's event sink: writes each ad event (request, loaded, failure, impression, click) with
 * its ad id and details to the log.
 */
class AdEventReporter : AdSource {
    override fun onAdEvent(event: String, adId: String?, params: Map<String, Any?>) {
        Log.i("AdEvent", "$event adId:$adId $params")
    }
}
