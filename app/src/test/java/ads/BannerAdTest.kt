/*
 * Checks the music store banner from BannerAdView against the member flag on
 * LoginService$$AxisBinder: a non-member sees a placeholder ad that names the banner id, a member
 * gets no view at all.
 */
package ads

import android.view.View
import android.widget.FrameLayout
import app.ads.AdIdConfig
import com.ai.fly.login.`LoginService$$AxisBinder`
import com.bi.musicstorewrapper.BannerAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The music store page's banner, from its BannerAdView; members get none. */
@RunWith(RobolectricTestRunner::class)
class BannerAdTest {
    @After
    fun notMember() {
        // The member flag is static and outlives the test, so it is put back after each one.
        `LoginService$$AxisBinder`.member = false
    }

    @Test
    fun musicStoreBannerShowsThePlaceholderAd() {
        val activity = startAds()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        // The !! asserts that a non-member gets a view; its texts then show up under container.
        val adView = BannerAdView().createAdView(activity, container)!!
        idle()
        assertEquals(View.VISIBLE, adView.visibility)
        // The placeholder names the id it was asked for, here musicSelectAdId.
        assertTrue(texts(container).containsAll(listOf("Ad", "Test ad ${AdIdConfig.getAdmobIds()!!.musicSelectAdId}")))
    }

    @Test
    fun membersGetNoBanner() {
        val activity = startAds()
        // Set after startAds but before the view is asked for, so createAdView returns null.
        `LoginService$$AxisBinder`.member = true
        assertNull(BannerAdView().createAdView(activity, FrameLayout(activity)))
    }
}
