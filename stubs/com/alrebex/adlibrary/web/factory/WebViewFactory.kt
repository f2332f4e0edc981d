// Stand-in for the alrebex ad SDK's web view factory: a VasSonic web view preloading the URL.
package com.alrebex.adlibrary.web.factory

import com.alrebex.adlibrary.web.webview.RBaseWebView
import com.alrebex.adlibrary.web.webview.sonic.RSonicWebView
import internal.sdk.SdkManager

object WebViewFactory {
    @JvmStatic
    fun create(url: String): RBaseWebView = RSonicWebView(SdkManager.getInstance().app).apply { preload(url) }

    @JvmStatic
    fun destroy(view: RBaseWebView) {
        if (view.parent != null) view.destroy()
    }
}
