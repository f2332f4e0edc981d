/*
 * Covers two interstitial paths: PushShowAdManager, which takes from a push URL whether an ad is
 * wanted and then loads and shows the push interstitial, and loadInterstitial with a
 * SplashAdListener, which shows the ad as soon as its load ends.
 */
package ads

import android.net.Uri
import app.ads.AdIdConfig
import app.ads.PushShowAdManager
import com.ai.fly.utils.isInterstitialReady
import com.ai.fly.utils.loadInterstitial
import com.dralavo.toponads.util.SplashAdListener
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The interstitial that a push asks for, shown when the preview page closes. */
@RunWith(RobolectricTestRunner::class)
class InterstitialAdTest {
    @Test
    fun pushInterstitialLoadsShowsAndCloses() {
        val activity = startAds()
        val adId = AdIdConfig.getAdmobIds()!!.pushInterstitialAdId!!
        // Marks from the push URL that an ad is wanted; reloadAd then loads the push interstitial.
        PushShowAdManager.updateFromUrl(Uri.parse("mvbit://push?isNeedShowAd=true").toString())
        PushShowAdManager.reloadAd(activity)
        idle()
        assertTrue(isInterstitialReady(adId))
        PushShowAdManager.showInterstitial(activity)
        // Close is looked up right after show, while the ad is on screen.
        val close = findText(decor(activity), "Close")
        assertNotNull(findText(decor(activity), "Test ad $adId"))
        close!!.performClick()
        assertNull(findText(decor(activity), "Test ad $adId"))
        // A shown interstitial is used up: after closing it is no longer ready.
        assertFalse(isInterstitialReady(adId))
    }

    @Test
    fun splashInterstitialShowsAsSoonAsLoaded() {
        val activity = startAds()
        val adId = AdIdConfig.getAdmobIds()!!.splashAdId2!!
        var loaded: Boolean? = null
        // activity is where the ad shows; resultCallback receives the load result.
        loadInterstitial(adId, SplashAdListener().also { it.activity = activity; it.resultCallback = { r -> loaded = r } })
        idle()
        assertTrue(loaded!!)
        assertNotNull(findText(decor(activity), "Test ad $adId"))
    }
}
