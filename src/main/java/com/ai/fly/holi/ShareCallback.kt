/*
 * Reports share clicks and successes from JsShareFragment to the web page as code-0 results whose
 * data holds a status, "onClick" or "onSuccess", and the share type.
 */
package com.ai.fly.holi

import com.google.gson.JsonObject
import com.dralavo.log.Logger2
import com.obdelia.webview.api.IJsApiModule
import com.obdelia.webview.api.IWebViewService
import com.obdelia.webview.bean.ResultData

class ShareCallback(private val service: IWebViewService?, private val callback: IJsApiModule.Callback2?) : JsShareFragment.ShareListener {
    override fun onShareClick(shareType: String) {
        val data = JsonObject()
        data.addProperty("status", "onClick")
        data.addProperty("shareType", shareType)
        val result = ResultData(
            0,
            "",
            data
        )
        Logger2.d("HoliJsApiModule", "onShareClick=>'" + service!!.toJson(result) + "'")
        // The page callback receives the serialized result wrapped in single quotes; with a null
        // callback the event is only logged.
        callback?.invokeCallback("'" + service!!.toJson(result) + "'")
    }

    override fun onShareSuccess(shareType: String) {
        val data = JsonObject()
        data.addProperty("status", "onSuccess")
        data.addProperty("shareType", shareType)
        val result = ResultData(
            0,
            "",
            data
        )
        callback?.invokeCallback("'" + service!!.toJson(result) + "'")
        Logger2.d("HoliJsApiModule", "onShareSuccess=>'" + service!!.toJson(result) + "'")
    }
}
