/*
 * Checks rewarded ads from two callers: the reward ad service used directly, as for watermark
 * removal, and BizServerImpl's video-to-music entry. In both the ad shows after it loads and is
 * ended by tapping its Close button. The reward must arrive before the close.
 */
package ads

import adservice.AdServiceFactory
import app.ads.AdIdConfig
import app.permission.StringCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import androidx.fragment.app.FragmentActivity
import com.bi.musicstore.music.MSLaunchOption
import com.bi.musicstorewrapper.BizServerImpl
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

/** The rewarded ad that removes the watermark (asked for as WatermarkAdHandle does) and unlocks video to music. */
@RunWith(RobolectricTestRunner::class)
class RewardAdTest {
    @Test
    fun watermarkRewardIsEarnedBeforeClose() {
        val activity = startAds()
        val adId = AdIdConfig.getAdmobIds()!!.waterDelRewardedAdId!!
        val service = AdServiceFactory.getInstance().adService!!.rewardAdService()!!
        val events = mutableListOf<String>()
        service.load(activity, adId, object : StringCallback {
            // Shows the ad from inside the load callback, so show follows a successful load.
            override fun onAdLoaded(adId: String?) { events += "loaded"; service.show(activity, adId) }
            override fun onAdLoadFailed(adId: String?, code: String, errorMessage: String?) { events += "failed" }
            override fun onAdOpened(adId: String?) { events += "opened" }
            override fun onAdFailedToShow(adId: String?, errorMessage: String?, code: String) { events += "showFailed" }
            override fun onUserEarnedReward(adId: String?) { events += "reward" }
            override fun onClosed(adId: String?) { events += "closed" }
        })
        idle()
        // After idle the ad is open but no reward has been given yet.
        assertEquals(listOf("loaded", "opened"), events)
        findText(decor(activity), "Close")!!.performClick()
        // The reward arrives on Close, just before onClosed.
        assertEquals(listOf("loaded", "opened", "reward", "closed"), events)
    }

    @Test
    fun videoToMusicOpensThePickerOnceTheRewardIsEarned() {
        startAds()
        // This FragmentActivity, not the one from startAds, hosts the ad and starts the picker.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        BizServerImpl().clickVideoToMusic(activity, MSLaunchOption())
        idle()
        findText(decor(activity), "Close")!!.performClick()
        idle()
        // Once the reward is earned the picker is started for a result, with request code 925.
        assertEquals(925, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }
}
