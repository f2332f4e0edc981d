package com.obdelia.webview

import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.jsbridge.JsApiModuleRegistry
import app.jsbridge.JsHost
import com.obdelia.webview.api.IJsApiModule
import com.obdelia.webview.bean.ResultData
import com.obdelia.webview.util.JsonParser

/**
 * The object a page calls as `window.jsBridge.invoke(module, method, param, callback)`: the
 * registered module of that name runs the method; its later answers call the page's function
 * `callback` with the result.
 */
class JsBridge(private val webView: WebView, private val host: JsHost) {

    @JavascriptInterface
    fun invoke(module: String, method: String, param: String?, callback: String?): String {
        val target = JsApiModuleRegistry.modules[module] ?: return JsonParser.toJson(ResultData(-1, "no module $module", ""))
        val answer = if (callback.isNullOrEmpty()) null else object : IJsApiModule.Callback2 {
            override fun invokeCallback(result: String) {
                webView.post { webView.evaluateJavascript("$callback($result)", null) }
            }
        }
        return target.invoke(method, param ?: "", answer, host)
    }

    companion object {
        const val NAME = "jsBridge"
    }
}
