// Stand-in for the alrebex ad SDK's web layer: the listeners of its web views.
package app.sdk.web.view.listener

import android.graphics.Bitmap
import android.webkit.ConsoleMessage
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

interface WebChromeListener {
    fun onConsoleMessage(consoleMessage: ConsoleMessage?)
    fun onProgressChanged(view: WebView?, newProgress: Int)
}

interface WebViewClickListener {
    fun onClick()
}

interface WebViewClientListener {
    fun onLoadResource(view: WebView?, url: String?)
    fun onPageFinished(view: WebView?, url: String?)
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)
    fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?)
}
