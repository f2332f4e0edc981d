/*
 * Defines the web view operations: registering JS modules, building fragments, opening the
 * JS-enabled web page and serializing to JSON. In toJSSupportedWebView, disableRefresh defaults to
 * true, so refresh is off unless callers pass false.
 */
package com.obdelia.webview.api

import android.content.Context
import androidx.annotation.Keep
import jsbridge.WebFragment
import jsbridge.WebViewFeature

@Keep
interface IWebViewService {
    companion object {

    }

    fun addJsApiModule(iApiModule: IJsApiModule)

    fun getWebViewFragment(url: String, feature: WebViewFeature): WebFragment

    /**
     * 打开 JSSupportedWebView
     *
     * @param fullScreen 是否全屏
     * @param requestCode 请求码
     * @param returnRefresh 返回时是否刷新
     */
    fun toJSSupportedWebView(
            context: Context,
            url: String,
            title: String?,
            webviewFeature: Int,
            fullScreen: Boolean = false,
            usePageTitle: Boolean = false,
            disableRefresh: Boolean = true,
            useFeedback: Boolean = false,
            showDialog: Boolean = false,
            requestCode: Int = 0,
            returnRefresh: Int = 0,
            returnRefreshPart: Int = 0
    )

    /**
     * Accepts null objects.
     */
    fun toJson(obj: Any?): String
}
