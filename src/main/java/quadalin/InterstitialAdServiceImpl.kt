package quadalin

import android.app.Activity
import app.ads.tracker.AdTracker
import app.webbridge.DownloadBridge
import app.webbridge.DownloadCallback
import com.dralavo.toponads.util.InterstitialAdManager

/**
 * Maps the interstitial calls onto the interstitial manager. isAdReady means loaded, loadAd
 * preloads, and showAd shows the ad.
 */
internal class InterstitialAdServiceImpl : DownloadBridge {
    override fun isAdReady(adId: String): Boolean {
        return InterstitialAdManager.isLoaded(adId)
    }

    override fun loadAd(adId: String, callback: DownloadCallback?) {
        InterstitialAdManager.preload(adId, callback)
        AdTracker.track(adId)
    }

    override fun showAd(activity: Activity?, adId: String?) {
        InterstitialAdManager.show(activity, adId)
    }

    override fun releaseAd(adId: String) {
    }
}
