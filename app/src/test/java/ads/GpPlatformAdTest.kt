package ads

import adservice.AdServiceFactory
import android.widget.FrameLayout
import app.ads.AdIdConfig
import com.dralavo.overseaads.util.InterstitialShowCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** On the "GP" platform: the AdMob ad service, its dialog native, rewarded and splash interstitial ads. */
@RunWith(RobolectricTestRunner::class)
class GpPlatformAdTest {
    @After
    fun backToTopOn() {
        AdIdConfig.platform = "TopOn"
    }

    @Test
    fun gpPlatformServesAdMobNativeAndRewardedAds() {
        AdIdConfig.platform = "GP"
        val activity = startAds()
        val service = AdServiceFactory.getInstance().adService!!
        assertTrue(service is app.ads.bridge.AdServiceImpl)
        val ids = AdIdConfig.getAdmobIds()!!
        assertEquals("ADMOB_AD_UNIT_ID_4", ids.appExitDialogAdId)

        val container = FrameLayout(activity)
        activity.setContentView(container)
        val loader = service.createDialogNativeUnifiedAdLoader()
        container.addView(loader.createAdView(activity, adId = ids.appExitDialogAdId!!))
        loader.loadAd()
        idle()
        assertTrue(texts(container).contains("Test ad ${ids.appExitDialogAdId}"))

        // The AdMob reward is shown by the AdMob manager once loaded, and is earned on close.
        var rewarded = false
        service.rewardAdService()!!.showRewardAd(activity, ids.waterDelRewardedAdId, { }, { rewarded = true }, { })
        idle()
        findText(decor(activity), "Close")!!.performClick()
        assertTrue(rewarded)

        // The splash interstitial shows as soon as it has loaded.
        com.ai.fly.utils.loadInterstitial(ids.splashAdId2, InterstitialShowCallback().also { it.activity = activity })
        idle()
        assertTrue(texts(decor(activity)).contains("Test ad ${ids.splashAdId2}"))
    }
}
