package com.ai.fly.biz.material.edit.localvideoedit.ad

import ads.decor
import ads.findText
import ads.idle
import ads.startAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** T3: the watermark comes off behind a rewarded ad; the reward counts only when earned before the ad closes. */
@RunWith(RobolectricTestRunner::class)
class WatermarkAdHandleTest {
    @Test
    fun rewardIsEarnedWhenTheAdIsWatchedToItsClose() {
        val activity = startAds()
        val results = mutableListOf<String>()
        val handle = WatermarkAdHandle()
        handle.setActivity(activity)
        handle.setCallback(object : WatermarkAdHandle.Callback2 {
            override fun onRewardEarned(adId: String) { results += "reward" }
            override fun onCancel(adId: String) { results += "cancel" }
        })
        assertTrue(handle.showRewardAd())
        idle()
        findText(decor(activity), "Close")!!.performClick()
        idle()
        assertEquals(listOf("reward"), results)
        handle.release()
    }
}
