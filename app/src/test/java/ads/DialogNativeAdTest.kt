/*
 * Asks the ad service's dialog native loader for a view and loads it, as the exit and download
 * dialogs do, then checks the onAdLoad result and the view's visibility. The view is created
 * first, with the callback, and loadAd is called only after it. Results arrive once the main
 * looper idles.
 */
package ads

import adservice.AdServiceFactory
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ads.AdIdConfig
import com.dralavo.overseaads.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The native ad of AppExitDialog and DownloadProgressDialog, asked for as those dialogs do. */
@RunWith(RobolectricTestRunner::class)
class DialogNativeAdTest {
    @Test
    fun dialogNativeAdLoadsAndShowsTitle() {
        val activity = startAds()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val adId = AdIdConfig.getAdmobIds()!!.appExitDialogAdId!!
        var result: Boolean? = null
        val loader = AdServiceFactory.getInstance().getAdService()!!.createDialogNativeUnifiedAdLoader()
        // Creates the view before any load; onAdLoad later receives true or false.
        val adView = loader.createAdView(activity, adId = adId, onAdLoad = { result = it })!!
        container.addView(adView)
        // Loading begins only here, after the view is in the container.
        loader.loadAd()
        idle()
        assertEquals(true, result)
        assertEquals(View.VISIBLE, adView.visibility)
        // The title in the native layout names the ad id that was loaded.
        assertEquals("Test ad $adId", adView.findViewById<TextView>(R.id.native_ad_title)!!.text.toString())
    }

    @Test
    fun failedLoadTellsTheDialogAndStaysHidden() {
        val activity = startAds()
        var result: Boolean? = null
        val loader = AdServiceFactory.getInstance().getAdService()!!.createDialogNativeUnifiedAdLoader()
        val adView = loader.createAdView(activity, adId = "", onAdLoad = { result = it })!!
        loader.loadAd()
        idle()
        assertFalse(result!!)
        // On a failed load the callback gets false and the view is set GONE, so the dialog shows
        // no empty ad.
        assertEquals(View.GONE, adView.visibility)
    }
}
