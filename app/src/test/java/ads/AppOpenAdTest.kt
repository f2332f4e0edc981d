/*
 * Drives the app-open ad through the service from appOpenAdService, which is used like a player:
 * setSource loads and shows the ad, and a PlayerListener hears how it ends.
 */
package ads

import adservice.AdServiceFactory
import app.ads.AdIdConfig
import app.player.PlayerListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app-open ad through the ad service's app-open service. */
@RunWith(RobolectricTestRunner::class)
class AppOpenAdTest {
    @Test
    fun appOpenAdLoadsShowsOverTheActivityAndCloses() {
        val activity = startAds()
        val service = AdServiceFactory.getInstance().adService!!.appOpenAdService()!!
        assertFalse(service.isPlaying())
        // Setting the app-open id as the source loads and shows the ad once the looper has idled.
        service.setSource(AdIdConfig.getAdmobIds()!!.appOpenAdId!!)
        idle()
        assertTrue(service.isPlaying())
        val events = mutableListOf<String>()
        // Set only after the ad is up; the check below still expects onReady and then onComplete
        // once Close is tapped.
        service.setListener(object : PlayerListener {
            override fun onComplete() { events += "closed" }
            override fun onReady() { events += "shown" }
            override fun onEvent(code: String?, message: String) { events += "failed" }
        })
        // Tapping the ad's own Close button ends it.
        findText(decor(activity), "Close")!!.performClick()
        assertEquals(listOf("shown", "closed"), events)
    }
}
