// Stand-in for the alrebex ad SDK's web view pool: hands out a web view preloading a URL; a returned one is destroyed.
package com.alrebex.adlibrary.web

import com.alrebex.adlibrary.web.factory.WebViewFactory
import com.alrebex.adlibrary.web.webview.RBaseWebView

object WebViewPool {
    fun obtain(url: String): RBaseWebView = WebViewFactory.create(url)

    fun recycle(view: RBaseWebView) = WebViewFactory.destroy(view)
}
