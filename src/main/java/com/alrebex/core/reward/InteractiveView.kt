/*
 * Hosts an offer's end-card web page, taking a pooled web view for the end card URL and returning
 * it to the pool when detached. The first time the page finishes loading it reports show, routes
 * web clicks to a listener that reports offer clicks, and after the unit's configured delay adds a
 * back button. The unit setting is looked up by unit id, falling back to the default setting.
 * Tapping the back button reports close and finishes the hosting activity.
 */
package com.alrebex.core.reward

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import com.alrebex.adlibrary.web.WebViewPool
import com.alrebex.adlibrary.web.webview.RBaseWebView
import com.alrebex.open.R
import sdk.core.ad.offer.InteractiveListener
import sdk.core.ad.offer.OfferInfo
import sdk.core.common.util.Logger
import sdk.core.config.setting.manager.SettingManager
import sdk.core.config.setting.model.UnitSetting
import sdk.core.ui.display.dp
import sdk.core.web.view.listener.WebClickListener
import sdk.core.web.view.listener.WebViewListener

@SuppressLint("ViewConstructor")
internal class InteractiveView(
    private val activity: Activity,
    private val offer: OfferInfo,
    private val listener: InteractiveListener?
) : FrameLayout(activity) {

    private var pageFinished = false

    /**
     * Lazy, so the lookup first happens inside the page-finished callback.
     */
    private val setting: UnitSetting by lazy {
        val manager = SettingManager
        manager.getUnitSetting(offer.getUnitId()) ?: manager.getDefaultUnitSetting()
    }

    /**
     * Property initializers run in order before init, so the web view exists when setupWebView
     * adds it.
     */
    private val webView: RBaseWebView =
        WebViewPool.obtain(offer.getEndCardUrl())

    init {
        setupWebView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The pooled view is returned each time this view leaves the window.
        WebViewPool.recycle(webView)
    }

    private fun setupWebView() {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        webView.apply {
            show()
            setWebViewClickable(true)
            addExternalListener(object : WebViewListener {
                override fun onReceivedError(
                    webView: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                }

                override fun onReceivedHttpError(
                    webView: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {

                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

                }

                override fun onLoadResource(view: WebView?, url: String?) {

                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    // onPageFinished can fire more than once for a page; the flag lets only the
                    // first call report show, set up clicks and start the close-button timer.
                    if (!pageFinished) {
                        pageFinished = true
                        setupWebClick()
                        // 延迟显示关闭按钮
                        postDelayed({
                            addCloseButton()
                        } , setting.getCloseButtonDelay() * 1000L)
                    }
                }

            })
        }
    }

    private fun setupWebClick() {
        // Show is reported here, then the clickable mode turned on in setupWebView is switched off
        // and clicks go to the listener, which reports them with an empty callback.
        listener?.onShow(offer)
        webView.setWebViewClickable(false)
        webView.setRWebViewClickListener(object : WebClickListener {
            override fun onClick() {
                Logger.log("on end card h5 click")
                listener?.onClick(offer, {})
            }
        })
    }

    private fun addCloseButton() {
        // 0 表示不显示返回按钮
        if (setting.getCloseButtonPosition() == 0) {
            return
        }
        // The button is 40 dp square, with 30 dp side margins and 40 dp top and bottom margins;
        // only the margins facing the chosen corner move it.
        val size = context.dp(40f)
        val closeView = ImageView(context).apply {
            setImageResource(R.drawable.ic_rsdk_back)
            setOnClickListener(this@InteractiveView::onCloseClick)
        }

        val layoutParams = LayoutParams(size, size)
        val horPadding = context.dp(30f)
        val verPadding = context.dp(40f)
        layoutParams.setMargins(horPadding, verPadding, horPadding, verPadding)
        // Position 2 is top end, 3 is bottom end and 4 is bottom start. A nonzero value other
        // than 2, 3 or 4 keeps the FrameLayout default of top start.
        when (setting.getCloseButtonPosition()) {
            4 -> {
                layoutParams.gravity = Gravity.BOTTOM or Gravity.START
            }
            2 -> {
                layoutParams.gravity = Gravity.END
            }
            3 -> {
                layoutParams.gravity = Gravity.BOTTOM or Gravity.END
            }
        }
        addView(closeView, layoutParams)
    }

    private fun onCloseClick(view: View?) {
        // Close is reported before the activity finishes.
        listener?.onClose(offer)
        activity.finish()
    }

}
