package ads

import adservice.AdServiceFactory
import app.ads.AdIdConfig
import app.permission.StringCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A5: the rewarded ad that removes the watermark, asked for as WatermarkAdHandle does. */
@RunWith(RobolectricTestRunner::class)
class RewardAdTest {
    @Test
    fun watermarkRewardIsEarnedBeforeClose() {
        val activity = startAds()
        val adId = AdIdConfig.getAdmobIds()!!.waterDelRewardedAdId!!
        val service = AdServiceFactory.getInstance().adService!!.rewardAdService()!!
        val events = mutableListOf<String>()
        service.load(activity, adId, object : StringCallback {
            override fun onAdLoaded(adId: String?) { events += "loaded"; service.show(activity, adId) }
            override fun onAdLoadFailed(adId: String?, code: String, errorMessage: String?) { events += "failed" }
            override fun onAdOpened(adId: String?) { events += "opened" }
            override fun onAdFailedToShow(adId: String?, errorMessage: String?, code: String) { events += "showFailed" }
            override fun onUserEarnedReward(adId: String?) { events += "reward" }
            override fun onClosed(adId: String?) { events += "closed" }
        })
        idle()
        assertEquals(listOf("loaded", "opened"), events)
        findText(decor(activity), "Close")!!.performClick()
        assertEquals(listOf("loaded", "opened", "reward", "closed"), events)
    }

    @Test
    fun videoToMusicUnlockLoadsAndShowsAtOnce() {
        val activity = startAds()
        val adId = AdIdConfig.getAdmobIds()!!.videoToMusicRewardedAdId!!
        val service = AdServiceFactory.getInstance().adService!!.rewardAdService()!!
        var rewarded = false
        service.showRewardAd(activity, adId, { }, { rewarded = true }, { })
        idle()
        findText(decor(activity), "Close")!!.performClick()
        assertTrue(rewarded)
    }
}
