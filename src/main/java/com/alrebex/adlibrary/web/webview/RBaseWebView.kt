/*
 * Hosts a WebView inside an inflated layout with a loading overlay and fans out its WebViewClient
 * and WebChromeClient callbacks to registered listener lists. Subclasses supply the data setup,
 * the local client listener, request interception, link loading and showing. The constructor runs
 * the init steps in a fixed order. Page starts read the game id and ad source from the URL query,
 * and progress callbacks use those values in a single load-time event. destroy clears every list,
 * detaches the view and destroys the WebView.
 */
package com.alrebex.adlibrary.web.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alrebex.open.R

import app.sdk.config.SdkConfig
import app.sdk.stats.event.EventTracker
import app.sdk.web.view.api.IWebView
import app.sdk.web.view.bridge.JsBridge
import app.sdk.web.view.listener.WebChromeListener
import app.sdk.web.view.listener.WebViewClickListener
import app.sdk.web.view.listener.WebViewClientListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.net.URL

/**
 * The base class builds the views, settings and clients in its constructor; subclasses plug in
 * through the abstract hooks.
 */
abstract class RBaseWebView : RelativeLayout, IWebView {

    /**
     * For every WebViewClient callback, internal listeners run before external ones; each list is
     * created on first use.
     */
    private val internalListeners by lazy { mutableListOf<WebViewClientListener>() }
    private val externalListeners by lazy { mutableListOf<WebViewClientListener>() }
    private val javascriptInterfaces by lazy { mutableListOf<JsBridge>() }
    private val chromeListeners by lazy { mutableListOf<WebChromeListener>() }

    /**
     * When false, onInterceptTouchEvent consumes ACTION_UP, so the page does not receive the tap.
     */
    private var clickable: Boolean = true

    /**
     * @property rootView 父View
     * @property rootWebView 根WebView
     * @property progressLayer 带有加载进度条的UI层
     * @property progressText 进度显示文本
     */
    private lateinit var rootView: View
    private lateinit var rootWebView: WebView
    private lateinit var progressLayer: View
    private lateinit var progressText: TextView

    /**
     * @property webSettings Webview设置
     * @property clickListener 点击监听器
     */
    private lateinit var webSettings: WebSettings
    private var clickListener: WebViewClickListener? = null

    /**
     * Set once the load-time event is sent and never reset, so each instance reports at most once.
     */
    private var reported: Boolean = false
    private var adSource: String? = null
    private var gameId: String? = null
    /**
     * A negative value means no start time is recorded yet; onProgressChanged replaces it at the
     * first progress of 10 or less.
     */
    private var loadStartTime: Long? = -999

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context, attrs: AttributeSet?
    ) : this(context, attrs, 0)

    /**
     * The order matters: initViews assigns the lateinit views that configureSettings and
     * initWebViewClients read. The abstract hooks run from this base constructor, before any
     * subclass property initializers have run.
     */
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initViews()
        configureSettings()
        initWebViewClients()
        initListeners()
        initData()
    }

    /**
     * 初始化数据
     */
    abstract fun initData()

    /**
     * 初始化监听器
     */
    abstract fun initListeners()

    /**
     * 初始化界面
     */
    fun initViews() {
        // Inflating with this view as root attaches the layout and returns this view, so rootView
        // ends up as the RelativeLayout itself.
        val inflater = LayoutInflater.from(context)
        inflater.inflate(com.alrebex.open.R.layout.roulax_webview, this).also {
            rootView = it
            rootWebView = it.findViewById(com.alrebex.open.R.id.roulax_webview)
            progressLayer = it.findViewById(com.alrebex.open.R.id.roulax_layer_webview_loading)
            progressText = it.findViewById(com.alrebex.open.R.id.roulax_tv_webview_loading)
            // The loading GIF is loaded with disk caching turned off.
            it.findViewById<ImageView>(com.alrebex.open.R.id.roulax_iv_gif_webview_loading).also { iv ->
                Glide.with(iv).asGif().load(R.drawable.rsdk_webview_loading).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv)
            }
        }
    }

    /**
     * 设置Webview的一般配置
     */
    fun configureSettings() {
        rootWebView.settings.also {
            // 设置混合内容模式的状态。https页面按兼容模式加载http资源（不加载http脚本）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            it.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            it.allowContentAccess = true
            // 优先级
            it.setRenderPriority(WebSettings.RenderPriority.HIGH)
            // 设置开启本地缓存
            it.setDatabaseEnabled(true)
            // 设置开启DOM存储
            it.setDomStorageEnabled(true)
            it.savePassword = false
            it.saveFormData = false

            // 是否启用宽视口
            it.useWideViewPort = true
            it.loadWithOverviewMode = true
            webSettings = it
        }
    }

    open fun getUserAgent(): String {
        return rootWebView.settings.userAgentString
    }

    /**
     * 初始化WebView客户端监听器
     */
    fun initWebViewClients() {
        // Both interception overloads delegate to the subclass, whose return value becomes the
        // response, or null for a normal load.
        getWebView().webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView?, url: String?) {
                internalListeners.forEach { it.onLoadResource(view, url) }
                externalListeners.forEach { it.onLoadResource(view, url) }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                internalListeners.forEach {
                    it.onPageFinished(view, url)
                }
                externalListeners.forEach {
                    it.onPageFinished(view, url)
                }
            }

            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                try {
                    // A null query makes indexOf throw, and a URL that cannot be parsed throws
                    // here; the catch below handles both.
                    val result = URL(url).query
                    // 从URL参数中解析游戏ID和广告来源
                    if (result.indexOf("game_id") >= 0) {
                        result.split("&").forEach {
                            if (it.indexOf("game_id") >= 0) {
                                gameId = it.split("=")[1]
                                adSource = "1"
                            }
                        }
                    }
                    // This pass runs after the game_id pass, so an rxadsource value replaces the
                    // "1". For example, "rxadsource=3&rxgameid=7" gives adSource "3" and gameId
                    // "7".
                    if (result.indexOf("rxadsource") >= 0) {
                        result.split("&").forEach {
                            if (it.indexOf("rxadsource") >= 0) {
                                adSource = it.split("=")[1]
                            }
                            if (it.indexOf("rxgameid") >= 0) {
                                gameId = it.split("=")[1]
                            }
                        }
                    }

                } catch (e: Exception) {
                    if (SdkConfig.DEBUG) {
                        e.printStackTrace()
                    }
                }
                internalListeners.forEach { it.onPageStarted(view, url, favicon) }
                externalListeners.forEach { it.onPageStarted(view, url, favicon) }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                internalListeners.forEach { it.onReceivedError(view, request, error) }
                externalListeners.forEach { it.onReceivedError(view, request, error) }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceResponse?
            ) {
                internalListeners.forEach { it.onReceivedHttpError(view, request, error) }
                externalListeners.forEach { it.onReceivedHttpError(view, request, error) }
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                return interceptRequest(view, request)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                url: String?
            ): WebResourceResponse? = interceptUrl(view, url)
        }
        getWebView().webChromeClient = object : WebChromeClient() {

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                chromeListeners.forEach { it.onConsoleMessage(consoleMessage) }
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                chromeListeners.forEach { it.onProgressChanged(view, newProgress) }
                super.onProgressChanged(view, newProgress)

                // The start is taken only from a callback reporting 10 or less. If the first
                // report is already above 10, no start is recorded and no event is sent.
                if (newProgress <= 10 && loadStartTime!! < 0) {
                    loadStartTime = System.currentTimeMillis()
                }

                // For example, progress 5 at 1000 ms and progress 95 at 3500 ms give a load_time
                // of 2500, sent once with the adSource and gameId parsed at page start.
                if (newProgress >= 90 && !reported) {
                    if (loadStartTime!! > 0) {
                        reported = true
                        val loadTime = System.currentTimeMillis() - loadStartTime!!
                        EventTracker.track(
                            "rx_h5_game_loadtime",
                            mapOf(
                                "ad_source" to adSource,
                                "game_id" to gameId,
                                "load_time" to loadTime
                            )
                        )
                    }
                }

            }

        }
        // The subclass listener is registered during construction, so it always sits first in the
        // internal list.
        addInternalListener(getLocalWebViewClientListener())
    }

    /**
     * 获取本地监听器
     */
    abstract fun getLocalWebViewClientListener(): WebViewClientListener

    /**
     * 拦截WebResourceRequest请求
     */
    abstract fun interceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse?

    /**
     * 拦截URL请求
     */
    abstract fun interceptUrl(view: WebView?, url: String?): WebResourceResponse?

    open fun getWebView(): WebView = rootWebView

    /**
     * Every ACTION_UP notifies the click listener, even when clicks are disabled. The event is
     * intercepted only when clickable is false; all other events reach the WebView.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.actionMasked) {
            MotionEvent.ACTION_DOWN -> false
            MotionEvent.ACTION_UP -> {
                clickListener?.onClick()
                if (!clickable) return true
            }
        }
        return false
    }

    abstract override fun loadLink(link: String)

    /**
     * Shows the value with a percent sign, e.g. 45 becomes "45%".
     */
    open fun setProgress(p: Int) {
        progressText.text = (p.toString() + "%")
    }

    open fun setRWebViewClickListener(pRWebViewClickListener: WebViewClickListener) {
        this.clickListener = pRWebViewClickListener

    }

    open fun setWebViewClickable(clickable: Boolean) {
        this.clickable = clickable
    }

    open fun hideProgressLayer() {
        progressLayer.visibility = GONE
    }

    /**
     * The view needs a ViewGroup parent here, because a null parent makes the cast throw. After
     * the lists are cleared and the view is detached, the WebView loads a blank page and is
     * destroyed, so it must not be used afterwards.
     */
    open fun destroy() {
        internalListeners.clear()
        externalListeners.clear()
        javascriptInterfaces.clear()
        chromeListeners.clear()
        (parent as ViewGroup).removeView(this)
        setProgress(0)
        getWebView().apply { rootWebView.loadUrl("about:blank") }
        rootWebView.destroy()
    }

    /**
     * Returns the first stored bridge whose bridgeName() equals the given name, or null when none
     * matches.
     */
    open fun findJavascriptInterface(pBridgeName: String): JsBridge? =
        javascriptInterfaces.find { it.bridgeName().equals(pBridgeName) }

    fun addInternalListener(listener: WebViewClientListener) {
        internalListeners.add(listener)
    }

    @SuppressLint("AddJavascriptInterface", "JavascriptInterface")
    open fun addJavascriptInterface2(pRJavaScriptInterface: JsBridge) {
        javascriptInterfaces.add(pRJavaScriptInterface)
        // The bridge is exposed to page scripts under its own bridgeName().
        getWebView().addJavascriptInterface(pRJavaScriptInterface, pRJavaScriptInterface.bridgeName())
    }

    abstract override fun show()

    open fun showProgressLayer() {
        progressLayer.visibility = VISIBLE
    }

    @SuppressLint("AddJavascriptInterface")
    open fun addJavascriptInterfaces(pRJavaScriptInterfaces: List<JsBridge>) {
        // The loop registers every stored bridge again, including ones added earlier, not just the
        // new list.
        javascriptInterfaces.addAll(pRJavaScriptInterfaces)
        javascriptInterfaces.forEach { javascriptInterface ->
            getWebView().addJavascriptInterface(javascriptInterface, javascriptInterface.bridgeName())
        }
    }

    open fun addChromeListener(pListener: WebChromeListener) {
        chromeListeners.add(pListener)
    }

    open fun addExternalListener(pListener: WebViewClientListener) {
        externalListeners.add(pListener)
    }

    open fun getProgressVisibility(): Int {
        return progressLayer.visibility
    }

    abstract fun setAdSource(source: String)

}
