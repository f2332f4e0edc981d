package ads

import adservice.AdServiceFactory
import android.view.View
import android.widget.FrameLayout
import app.ads.AdIdConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A2: the music store page's banner, asked for as its BannerAdView asks the ad service. */
@RunWith(RobolectricTestRunner::class)
class BannerAdTest {
    @Test
    fun bannerLoadsAndShowsThePlaceholderAd() {
        val activity = startAds()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val adId = AdIdConfig.getAdmobIds()!!.musicSelectAdId!!
        val loader = AdServiceFactory.getInstance().adService!!.createBannerAdLoader()
        val adView = loader.createAdView(activity, -1, -1, adId, null)!!
        container.addView(adView, FrameLayout.LayoutParams(-1, 180))
        loader.loadAd()
        idle()
        assertEquals(View.VISIBLE, adView.visibility)
        assertTrue(texts(adView).containsAll(listOf("Ad", "Test ad $adId")))
    }
}
