/*
 * Builds a JavaScript-enabled web view with the JS bridge attached under JsBridge.NAME, and loads
 * the URL from its arguments. Both the first load and link navigations must pass isTrusted, so
 * only https pages on one domain or its subdomains are shown. The fragment holds the view between
 * onCreateView and onDestroyView.
 */
package com.obdelia.webview.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.jsbridge.JsHost
import app.jsbridge.UserAgentHolder
import com.obdelia.webview.JsBridge
import jsbridge.WebFragment
import jsbridge.WebViewFeature

/** Shows its URL in a web view that carries the JS bridge; it loads and follows only the app's own pages. */
class WebViewFragment : WebFragment() {
    private var webView: WebView? = null

    override fun getWebView(): WebView? = webView

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = WebView(requireContext())
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        // When the app's user-agent suffix is set, it is added after the default string, separated
        // by a space.
        UserAgentHolder.getUserAgentSuffix()?.let { view.settings.userAgentString = view.settings.userAgentString + " " + it }
        view.webViewClient = object : WebViewClient() {
            // Returning true cancels the navigation, so links off the domain are not followed.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = !isTrusted(request.url)

            // Older Android versions call this string form, which applies the same check.
            @Deprecated("Android 5 and 6 call this form", ReplaceWith("shouldOverrideUrlLoading(view, request)"))
            override fun shouldOverrideUrlLoading(view: WebView, url: String) = !isTrusted(Uri.parse(url))
        }
        view.addJavascriptInterface(JsBridge(view, object : JsHost {
            override fun getActivity(): Activity = requireActivity()

            override fun notifyStatus(status: Int) {}
        }), JsBridge.NAME)
        webView = view
        return view
    }

    override fun initData() {
        arguments?.getString(ARG_URL)?.let { loadUrl(it) }
    }

    override fun loadUrl(url: String) {
        // Other URLs, including an empty one, are dropped silently.
        if (isTrusted(Uri.parse(url))) webView?.loadUrl(url)
    }

    override fun onDestroyView() {
        // The view is destroyed and cleared before super, so getWebView returns null once the view
        // is gone.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_FEATURE = "feature"
        private const val TRUSTED_DOMAIN = "app.example"

        /** The bridge is for the app's own pages: https on its domain or a subdomain of it. */
        private fun isTrusted(uri: Uri) = uri.scheme == "https" && uri.host.let { it == TRUSTED_DOMAIN || it?.endsWith(".$TRUSTED_DOMAIN") == true }

        fun newInstance(url: String, feature: WebViewFeature): WebViewFragment = WebViewFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_URL, url)
                putInt(ARG_FEATURE, feature.flags)
            }
        }
    }
}
