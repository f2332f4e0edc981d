/*
 * Logs Google Mobile Ads events and forwards load, impression, click and failure events to
 * AdTracker under the ad id given at construction, since these callbacks carry no ad object.
 */
package ads

import app.ads.bridge.LogBridge
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import app.ads.tracker.AdTracker

open class GoogleAdListener(val adId:String?) : AdListener() {
    /**
     * Close and open events are only logged and are never tracked.
     */
    override fun onAdClosed() {
        LogBridge.info(TAG, "onAdClosed adId:$adId")
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        LogBridge.info(TAG, "onAdFailedToLoad error:$loadAdError, adId:$adId")
        // The failure is both tracked and reported, with the error code passed as a string, so
        // code 3 becomes "3".
        AdTracker.trackError(adId, loadAdError.code.toString(), loadAdError.message)
        AdTracker.reportError(adId, loadAdError.code.toString(), loadAdError.message)
    }

    override fun onAdImpression() {
        LogBridge.info(TAG, "onAdImpression adId:$adId")
        AdTracker.trackImpression(adId)
    }

    override fun onAdLoaded() {
        LogBridge.info(TAG, "onAdLoaded adId:$adId")
        AdTracker.trackLoaded(adId)
    }

    override fun onAdOpened() {
        LogBridge.info(TAG, "onAdOpened adId:$adId")
    }

    override fun onAdClicked() {
        LogBridge.info(TAG, "onAdClicked adId:$adId")
        AdTracker.trackClick(adId)
    }

    companion object {
        private const val TAG = "AdListener"
    }
}
