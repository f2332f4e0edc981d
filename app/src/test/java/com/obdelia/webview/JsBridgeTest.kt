/*
 * Both tests open a page through MainService.toJssdkWebView from a plain activity, build
 * JsSupportWebActivity from the recorded start, and take the WebView from its only WebFragment.
 * The first calls the object registered under JsBridge.NAME directly, as page script would, then
 * checks the UI that opened and the callback script evaluated on the WebView. The second checks
 * that an outside host is not loaded and that its links are taken over rather than followed, while
 * links to the app's cloud host are left to the WebView.
 */
package com.obdelia.webview

import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import androidx.test.core.app.ApplicationProvider
import com.ai.fly.R
import com.ai.fly.holi.JsShareFragment
import com.ai.fly.main.MainService
import com.dralavo.commonutil.util.AppCacheFileUtil
import jsbridge.WebFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis

/** A page in the JS-bridge web view calls the "ui" module: its share panel, and a file saved from the server. */
@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server

    @Test
    fun pageCallsTheUiModule() {
        // Granted before the page opens, for the saveFile call below that writes an image.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Axis.getService(MainService::class.java)!!.toJssdkWebView(host, "https://cloud.app.example/event.html")
        val page = Robolectric.buildActivity(JsSupportWebActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val webView = (page.supportFragmentManager.fragments.single() as WebFragment).getWebView()!!
        assertEquals("https://cloud.app.example/event.html", shadowOf(webView).lastLoadedUrl)
        // The object the page added under that name, called here as the page's script would call
        // it.
        val bridge = shadowOf(webView).getJavascriptInterface(JsBridge.NAME) as JsBridge

        // onShare is the name of the callback the result is expected to come back through.
        bridge.invoke("ui", "showShareDialog", """{"text":"My video","url":"https://www.example/v/1"}""", "onShare")
        // Runs posted work so the share fragment is added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val share = page.supportFragmentManager.findFragmentByTag("JsShareFragment") as JsShareFragment
        share.requireView().findViewById<View>(R.id.jsShareSystemBtn).performClick()
        // The system share button starts a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).nextStartedActivity.action)
        // Runs posted work again so the callback script has been evaluated.
        shadowOf(Looper.getMainLooper()).idle()
        // The script text is the assertion message, so a failure shows what was evaluated.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript, shadowOf(webView).lastEvaluatedJavascript.startsWith("onShare('") && "onSuccess" in shadowOf(webView).lastEvaluatedJavascript)

        // A null callback: only the saved file is checked.
        bridge.invoke("ui", "saveFile", """{"url":"https://img.example/feed/cover/7.png","mimeType":"image/png"}""", null)
        // A file whose name starts with holi_ and that holds 256 bytes has to appear in
        // result_image.
        await { AppCacheFileUtil.getDir("result_image").listFiles()?.any { it.name.startsWith("holi_") && it.length() == 256L } == true }
    }

    @Test
    fun outsidePagesAreNeitherLoadedNorFollowed() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Axis.getService(MainService::class.java)!!.toJssdkWebView(host, "https://www.example/event.html")
        val page = Robolectric.buildActivity(JsSupportWebActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val webView = (page.supportFragmentManager.fragments.single() as WebFragment).getWebView()!!
        // Null because nothing was loaded for this outside URL.
        assertNull(shadowOf(webView).lastLoadedUrl)
        // A main-frame GET with a gesture, enough for shouldOverrideUrlLoading.
        fun link(url: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // true means the client takes the link over, so the WebView doesn't follow it; for the
        // cloud host it returns false and the WebView loads it itself.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link("https://www.example/next.html")))
        assertFalse(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link("https://cloud.app.example/next.html")))
        // The deprecated String overload keeps the same rule.
        @Suppress("DEPRECATION") assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://www.example/next.html"))
    }
}
