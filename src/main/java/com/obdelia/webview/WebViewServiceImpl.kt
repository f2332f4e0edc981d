/*
 * Implements the web view service by handing each call to a helper. JS modules go to
 * JsApiModuleRegistry, fragments come from WebViewFragment and JSON comes from JsonParser.
 * toJSSupportedWebView packs its arguments into Intent extras and starts JsSupportWebActivity.
 */
package com.obdelia.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.obdelia.webview.api.IJsApiModule
import com.obdelia.webview.api.IWebViewService
import com.obdelia.webview.fragment.WebViewFragment
import com.obdelia.webview.util.JsonParser
import com.obdelia.webview.util.UrlUtils
import app.jsbridge.JsApiModuleRegistry
import jsbridge.WebFragment
import jsbridge.WebViewFeature
import tv.athena.annotation.ServiceRegister

/**
 * The annotation registers this class as the provider of IWebViewService.
 */
@ServiceRegister(serviceInterface = IWebViewService::class)
class WebViewServiceImpl : IWebViewService {

    override fun addJsApiModule(iApiModule: IJsApiModule) {
        JsApiModuleRegistry.register(iApiModule)
    }

    override fun getWebViewFragment(url: String, feature: WebViewFeature): WebFragment {
        return WebViewFragment.newInstance(url, feature)
    }

    override fun toJSSupportedWebView(context: Context, url: String, title: String?, webviewFeature: Int, fullScreen: Boolean, usePageTitle: Boolean, disableRefresh: Boolean, useFeedback: Boolean, showDialog: Boolean, requestCode: Int, returnRefresh: Int, returnRefreshPart: Int) {
        val myIntent = Intent().apply {
            setClass(context, JsSupportWebActivity::class.java)
            val yyurl = UrlUtils.downgradeToHttp(url)
            putExtra("yyweburl", yyurl)
            putExtra("yywebtitle", title)
            putExtra("webviewFeature", webviewFeature)
            putExtra("usepagetitle", usePageTitle)
            putExtra("return_refresh", returnRefresh)
            putExtra("return_refresh_part", returnRefreshPart)
            // The boolean options are put as extras only when true, so a missing extra means
            // false. disableRefresh is stored as a String extra, not a boolean.
            if (disableRefresh) {
                putExtra("disableRefresh", "disableRefresh")
            }
            if (fullScreen) {
                putExtra("full_screen", fullScreen)
            }
            if (useFeedback) {
                putExtra("usefeedback", useFeedback)
            }
            if (showDialog) {
                putExtra("showdialog", showDialog)
            }
        }
        // A non-Activity context has no task, so it needs FLAG_ACTIVITY_NEW_TASK to start an
        // activity. That path cannot return a result, so requestCode is ignored there. An Activity
        // context gets a result even with the default requestCode of 0, since any non-negative
        // code returns one.
        if (context !is Activity) {
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(myIntent)
        } else {
            context.startActivityForResult(myIntent, requestCode)
        }
    }

    override fun toJson(obj: Any?): String {
        return JsonParser.toJson(obj)
    }
}
