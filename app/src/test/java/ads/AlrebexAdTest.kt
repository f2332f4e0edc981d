/*
 * Runs the alrebex SDK end to end under Robolectric. Each test starts a StandInServer and the
 * SDK's provider, loads a unit with loadAlrebex, then asks SdkManager for the ad object and
 * renders or shows it in a host activity. Listeners append callback names to a list, so the order
 * of render, show, click and close can be checked. Views report a show only once their window is
 * visible, so hosts go through showWindow and the main looper's clock is moved on by hand. The
 * server is stopped after each test.
 */
package ads

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.alrebex.adlibrary.web.webview.RBaseWebView
import com.alrebex.bridge.RXSplashBridgeActivity
import com.alrebex.core.interactivead.activity.RXBrowserActivity
import com.alrebex.open.R
import internal.sdk.SdkManager
import lib.core.bridge.BridgeManager
import lib.core.bridge.BridgeSplashListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.ad.api.banner.RXBannerEventListener
import sdk.core.api.nativead.NativeEventListener
import standin.StandInServer
import java.time.Duration

/** The alrebex SDK, started by its provider, loads banner, native and splash offers from the stand-in ad server and shows them; a click opens its browser. */
@RunWith(RobolectricTestRunner::class)
class AlrebexAdTest {
    /**
     * Started fresh in each setUp and stopped in tearDown; the native test also reads back the
     * events the SDK sent to it.
     */
    private lateinit var server: StandInServer
    /**
     * A getter, so each use asks SdkManager for its current instance rather than keeping one.
     */
    private val sdk get() = SdkManager.getInstance()

    @Before
    fun setUp() {
        server = startStandIn()
        // Creates the SDK's provider anew for each test, after the server is already up.
        startAlrebexProvider()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Each call builds a new activity and makes its window visible, so ad views added to it can
     * count as shown.
     */
    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().get().also { showWindow(it) }

    /** Lets the main looper's clock pass a few frames, so added views are laid out and see their window. */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    fun bannerShowsTheServedOfferAndAClickOpensItsPageInTheBrowser() {
        // The unit must have loaded before banner() is asked for it, and loadAlrebex asserts that
        // the load succeeded.
        loadAlrebex("rx_banner_home")
        val activity = host()
        val events = mutableListOf<String>()
        val banner = sdk.banner(activity, "rx_banner_home")!!
        banner.setRXBannerListener(object : RXBannerEventListener {
            // Setting the rendered view as the content attaches it to the visible window, which is
            // what lets onShow follow.
            override fun onRenderSuccess(view: View) { events += "render"; activity.setContentView(view) }
            override fun onShow(adInfo: sdk.ad.api.AdInfo) { events += "show" }
            override fun onClick(adInfo: sdk.ad.api.AdInfo) { events += "click" }
        })
        banner.render(1)
        frames()
        // Exactly render then show is expected here, with no click yet.
        assertEquals(listOf("render", "show"), events)
        assertNotNull(findText(decor(activity), "Puzzle Garden"))
        (banner as View).performClick()
        assertEquals("click", events.last())

        // The click starts the SDK's browser activity; Robolectric only records the intent, so the
        // activity is built by hand from it.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(RXBrowserActivity::class.java.name, intent.component!!.className)
        val browser = Robolectric.buildActivity(RXBrowserActivity::class.java, intent).setup().get()
        // On create the browser asks for the network-state permission; only the first requested
        // permission is checked.
        assertEquals(Manifest.permission.ACCESS_NETWORK_STATE, shadowOf(browser).lastRequestedPermission.requestedPermissions[0])
        val web = (browser.webView as RBaseWebView).getWebView()
        // The page reaches the WebView asynchronously, so the test waits until loadDataWithBaseURL
        // has been called.
        await { shadowOf(web).lastLoadDataWithBaseURL != null }
        val page = shadowOf(web).lastLoadDataWithBaseURL
        // The page's base URL is the param_url extra that the click put into the intent, and its
        // HTML carries the offer's title.
        assertEquals(intent.getStringExtra("param_url"), page.baseUrl)
        assertTrue(page.data.contains("<h1>Puzzle Garden</h1>"))
    }

    @Test
    fun browserWithoutAPageFinishesAndIsDestroyed() {
        // Built with no intent, so there is no param_url extra to load.
        val browser = Robolectric.buildActivity(RXBrowserActivity::class.java).setup()
        assertTrue(browser.get().isFinishing)
        // destroy must still run after the activity has finished itself during create.
        browser.destroy()
    }

    @Test
    fun nativeAdRendersTheServedOfferAndReportsItsShow() {
        // Same flow as the banner, for the native unit; here render takes no argument.
        loadAlrebex("rx_native_feed")
        val activity = host()
        val events = mutableListOf<String>()
        val ad = sdk.nativeAd(activity, "rx_native_feed")!!
        ad.setRXNativeListener(object : NativeEventListener {
            override fun onRenderSuccess(view: View) { events += "render"; activity.setContentView(view) }
            override fun onShow(adInfo: sdk.core.api.AdInfo) { events += "show" }
        })
        ad.render()
        frames()
        assertEquals(listOf("render", "show"), events)
        // The title, description and call-to-action texts must all be shown in the window.
        assertTrue(texts(decor(activity)).containsAll(listOf("Sky Tiles", "Match the tiles before the sky turns dark", "Get it")))
        // The show is also reported to the server under rsdk-event; that report is sent
        // asynchronously, hence the wait.
        await { server.records("rsdk-event").any { (it as Map<*, *>)["event"] == "rx_native_show" } }
    }

    @Test
    fun splashShowsInItsBridgeActivityAndClosesWhenTheCountdownEnds() {
        loadAlrebex("rx_splash_start")
        val events = mutableListOf<String>()
        // Registered for the unit before showSplash, so the show callback cannot be missed.
        BridgeManager.setSplashListener("rx_splash_start", object : BridgeSplashListener {
            override fun onClick(pid: String) { events += "click" }
            override fun onClose(pid: String) { events += "close" }
            override fun onShow(pid: String) { events += "show" }
            override fun onShowError(pid: String, msg: String) { events += "error $msg" }
        })
        val app = RuntimeEnvironment.getApplication()
        // showSplash only starts the bridge activity; it is built below from the intent the
        // application recorded.
        BridgeManager.showSplash(app, "rx_splash_start")
        val activity = Robolectric.buildActivity(RXSplashBridgeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The show is reported only once the window is visible, so events is checked after this
        // call.
        showWindow(activity)
        assertEquals(listOf("show"), events)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.roulax_splash_skip).visibility)
        assertNotNull(findText(decor(activity), "Open >"))
        // Four seconds of main-looper time run the countdown out, which closes the splash and
        // finishes its activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(listOf("show", "close"), events)
        assertTrue(activity.isFinishing)
    }
}
