/*
 * Hosts a WebViewFragment for the URL and feature flags in its intent, using the intent's title as
 * the screen title.
 */
package com.obdelia.webview

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.ai.fly.R
import com.obdelia.webview.fragment.WebViewFragment
import jsbridge.WebViewFeature

/** The JS-bridge web page screen: the URL (extra yyweburl) in a [WebViewFragment], titled yywebtitle. */
class JsSupportWebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.jsWebContainer })
        intent.getStringExtra("yywebtitle")?.let { title = it }
        // On recreation the fragment manager restores the fragment, so a new one is added only on
        // first creation.
        if (savedInstanceState == null) {
            val url = intent.getStringExtra("yyweburl") ?: ""
            val fragment = WebViewFragment.newInstance(url, WebViewFeature(intent.getIntExtra("webviewFeature", 0)))
            supportFragmentManager.beginTransaction().replace(R.id.jsWebContainer, fragment).commitNow()
        }
    }
}
