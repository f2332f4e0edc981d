/*
 * Shows one web page in a WebView with JavaScript on. The plain WebViewClient keeps link
 * navigation inside this view, and an empty or missing title leaves the activity's default title.
 */
package com.dralavo.webview

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** A plain web page (extra "url"), titled by the extra "title". */
class CommonWebViewActivity : AppCompatActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        intent.getStringExtra("title")?.takeIf { it.isNotEmpty() }?.let { title = it }
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
