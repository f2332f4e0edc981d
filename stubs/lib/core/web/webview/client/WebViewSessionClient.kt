// Stand-in for VasSonic's session client (renamed inside the alrebex ad SDK): joins a session to its web view.
package lib.core.web.webview.client

import android.webkit.WebView
import lib.core.vendor.sonic.sdk.api.WebSession

class WebViewSessionClient {
    var session: WebSession? = null
    private var webView: WebView? = null

    fun bindWebView(webView: WebView) {
        this.webView = webView
    }

    /** The web view is bound: the session loads its page into it. */
    fun clientReady() {
        val view = webView ?: return
        session?.start(view)
    }

    fun pageFinish(url: String?) {}

    /** A resource from the session's cache; the stand-in keeps none, so the web view fetches it. */
    fun requestResource(url: String?): Any? = null
}
