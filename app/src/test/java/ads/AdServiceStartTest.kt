package ads

import adservice.AdServiceFactory
import android.app.Activity
import app.ads.AdIdConfig
import app.context.ContextProviderHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's start chooses the TopOn ad service and starts it with the app's ids. */
@RunWith(RobolectricTestRunner::class)
class AdServiceStartTest {
    @Test
    fun appStartChoosesTopOnServiceWithTheConfiguredIds() {
        // No start here: the manifest's Application starts the ads.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(activity.application is com.ai.fly.base.BaseApplication)
        assertTrue(AdServiceFactory.getInstance().getAdService() is quadalin.AdServiceImpl)
        assertEquals(activity.application, ContextProviderHolder.getContext())
        val ids = AdIdConfig.getAdmobIds()!!
        assertEquals("TOPON_PLACEMENT_ID_3", ids.musicSelectAdId)
        assertEquals(ids.musicSelectAdId, AdIdConfig.admobIds?.musicSelectAdId)
        // An interstitial is not ready before a load.
        assertFalse(com.ai.fly.utils.isInterstitialReady(ids.musicInterAdId!!))
    }
}
