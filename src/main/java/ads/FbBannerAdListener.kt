/*
 * Forwards Facebook banner ad callbacks to the log and to AdTracker, keyed by the ad's placement
 * id, so that load, impression, click and error events reach tracking; the class is open so
 * subclasses can extend these handlers.
 */
package ads

import app.ads.bridge.LogBridge
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import app.ads.tracker.AdTracker

open class FbBannerAdListener : AdListener{
    override fun onAdLoaded(ad: Ad?) {
        // A null ad passes a null placement id to the tracker.
        LogBridge.info(TAG, "onAdLoaded adId:" + ad?.placementId)
        AdTracker.trackLoaded(ad?.placementId)
    }

    override fun onError(ad: Ad?, e: AdError?) {
        LogBridge.info(TAG, "onError adId:" + ad?.placementId + "---errorMsg--" + e?.errorMessage)
        // A null AdError is only logged, because tracking and reporting both need its code, so
        // both are skipped.
        if (e != null) {
            val code = e.errorCode
            AdTracker.trackError(ad?.placementId, code.toString(), e.errorMessage)
            AdTracker.reportError(ad?.placementId, code.toString(), e.errorMessage)
        }
    }

    override fun onLoggingImpression(ad: Ad?) {
        LogBridge.info(TAG, "onLoggingImpression adId:" + ad?.placementId)
        AdTracker.trackImpression(ad?.placementId)
    }

    override fun onAdClicked(ad: Ad?) {
        LogBridge.info(TAG, "onAdClicked adId:" + ad?.placementId)
        AdTracker.trackClick(ad?.placementId)
    }

    companion object {
        private const val TAG = "FbBannerAdListener"
    }
}
