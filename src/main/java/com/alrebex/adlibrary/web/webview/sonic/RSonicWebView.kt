/*
 * Hosts a web view that can serve its pages through a Sonic-style session. `preload` stores the
 * URL and opens a WebSession bound to a WebViewSessionClient. `show` then either hands the web
 * view to that client or falls back to a plain loadUrl. While the page loads, `interceptUrl` asks
 * the session client for each resource, and `onPageFinished` reports completion to it. The session
 * config comes from `initData`, which must run before `preload` because the builder is lateinit.
 */
package com.alrebex.adlibrary.web.webview.sonic

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.annotation.RequiresApi

import com.alrebex.adlibrary.web.webview.RBaseWebView

import lib.core.config.SdkConfig
import lib.core.vendor.sonic.sdk.api.CacheInterceptor
import lib.core.vendor.sonic.sdk.api.ConnectionInterceptor
import lib.core.vendor.sonic.sdk.api.WebSession
import lib.core.vendor.sonic.sdk.api.WebSessionConfig
import lib.core.vendor.sonic.sdk.api.WebSessionConnection
import lib.core.vendor.sonic.sdk.api.WebSessionEngine
import lib.core.web.webview.client.WebViewSessionClient
import lib.core.web.webview.jsbridge.SessionJavascriptInterface
import lib.core.web.webview.listener.WebViewClientListener

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference

class RSonicWebView: RBaseWebView, WebViewClientListener {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        const val TAG = "RSonicWebView"
    }

    /**
     * Filled in once by initData; each preload builds a fresh config from it.
     */
    private lateinit var sessionConfigBuilder: WebSessionConfig.Builder
    /**
     * Replaced on every preload; null when the engine returned no session, in which case show
     * loads the URL directly.
     */
    private var session: WebSession? = null
    private var url: String = ""
    private var sonicBridge: WebViewSessionClient? = null
    // 本地缓存sonic (the bundled demo page); off, so each session reads its own URL
    private var enableSonicCache: Boolean = false

    /**
     * The view is its own client listener, so the page callbacks below receive the base web view's
     * events.
     */
    override fun getLocalWebViewClientListener(): WebViewClientListener = this

    /**
     * Loads the markup straight into the web view, bypassing any session and leaving the stored
     * URL untouched.
     */
    override fun setAdSource(html :String){
        this.getWebView().loadData(html, "text/html", "utf-8")
    }

    /**
     * preload runs first so show finds the URL and, if a session was created, its bridge.
     */
    override fun loadLink(link: String) {
        preload(link)
        show()
    }

    override fun preload(url: String) {
        if (url.isBlank()) {
            if (SdkConfig.DEBUG) {
                Log.w(TAG, "url is blank, please check it!")
            }
            return
        }
        this.url = url
        // The old session is destroyed and its bridge dropped before creating a new one, so a
        // failed create leaves no stale bridge for show to bind.
        session?.destroy()
        sonicBridge = null
        session = WebSessionEngine.getInstance().createSession(url, sessionConfigBuilder.build())
        if (null != session){
            sonicBridge = WebViewSessionClient()
            session!!.bindClient(sonicBridge)
            // Exposes the bridge to page script under the name sonic, stamped with the current
            // time.
            getWebView().addJavascriptInterface(SessionJavascriptInterface(sonicBridge, System.currentTimeMillis(), -1),"sonic")
        }
    }

    /**
     * Ends the current session after the base view is torn down.
     */
    override fun destroy() {
        super.destroy()
        this.session?.destroy()
    }

    override fun initData() {
        this.sessionConfigBuilder = WebSessionConfig.Builder().also {
            // Only the local server flag is set by default; the two interceptors below are
            // installed only while enableSonicCache is true.
            it.setLocalServerEnabled(true)
            if (enableSonicCache){
                it.setCacheInterceptor(BlankSessionKeyProvider())
                // Every connection then reads the bundled asset page instead of its URL.
                it.setConnectionInterceptor( ConnectionInterceptor { session, intent ->
                    AssetSonicResponse(context,session, intent)
                })
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initListeners() {
        getWebView().let {
            it.settings.javaScriptEnabled = true
            // Remove unauthorized interfaces from unknown source
            it.removeJavascriptInterface("searchBoxJavaBridge_")
        }
    }

    override fun onLoadResource(view: WebView?, url: String?) { }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Forwards the finished URL to the session client; with no session nothing happens.
        session?.sessionClient?.pageFinish(url)
    }

    @RequiresApi(23)
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
    }

    @RequiresApi(21)
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
    }

    override fun show() {
        if (url.isBlank()){
            if (SdkConfig.DEBUG){
                Log.w(TAG, "url is blank, please preload first!")
            }
            return
        }
        // A bridge exists only when preload created a session; the web view is bound to it before
        // clientReady is signalled.
        if (null != sonicBridge){
            sonicBridge!!.bindWebView(getWebView())
            sonicBridge!!.clientReady()
        } else {
            getWebView().loadUrl(url)
        }
    }

    @RequiresApi(21)
    override fun interceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? = interceptUrl(view, request?.url.toString())

    override fun interceptUrl(view: WebView?, url: String?): WebResourceResponse? {
        if (SdkConfig.DEBUG){
            println("url --> $url")
        }
        // The session client may supply a response for this URL, which must be a
        // WebResourceResponse or the cast throws; with no session or no resource, null is
        // returned.
        session?.sessionClient?.requestResource(url)?.let {
            return it as WebResourceResponse
        }
        return null
    }

    // Serves the bundled assets page as the session's response
    class AssetSonicResponse(context: Context, session: WebSession?, intent: Intent?) : WebSessionConnection(session, intent){
        /**
         * Held weakly so the connection does not keep the context alive; once it is cleared, open2
         * fails.
         */
        val contextRef = WeakReference(context)

        /**
         * Returns 0 after opening the bundled page, or -1 when the context is gone or opening
         * throws.
         */
        override fun open2(): Int {
            contextRef.get()?.let {
                try {
                    val ins: InputStream = it.assets.open("rsdksonic-demo-index.html")
                    responseStream = BufferedInputStream(ins)
                    return 0
                }catch (e: Throwable){ }

            }
            return -1
        }

        override fun getResponseStream(): BufferedInputStream = responseStream

        /**
         * A failure to close is ignored.
         */
        override fun closeStream() {
            responseStream?.let {
                try {
                    it.close()
                }catch (e : IOException){
                }
            }
        }

        /**
         * Status, headers and eTag are fixed values, the same for every response.
         */
        override fun getStatusCode(): Int = 200

        override fun getResponseHeaders(): MutableMap<String, MutableList<String>> = HashMap(0)

        override fun getETag(): String {
            return "eTag"
        }

    }

    /**
     * Gives every session the same key, regardless of its URL.
     */
    class BlankSessionKeyProvider : CacheInterceptor(null){
        override fun getSessionKey(session: WebSession?): String {
            return ""
        }
    }
}
