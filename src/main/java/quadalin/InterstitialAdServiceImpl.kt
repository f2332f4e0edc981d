package quadalin

import android.app.Activity
import app.ads.tracker.AdTracker
import app.webbridge.DownloadBridge
import app.webbridge.DownloadCallback
import com.dralavo.toponads.util.InterstitialAdManager

/**
 * Maps the download calls onto the interstitial manager. isInstalled means loaded, setCallback
 * preloads, and startDownload shows the ad, passing packageName along.
 */
internal class InterstitialAdServiceImpl : DownloadBridge {
    override fun isInstalled(adId: String): Boolean {
        return InterstitialAdManager.isLoaded(adId)
    }

    override fun setCallback(adId: String, resultCallbackListener: DownloadCallback?) {
        InterstitialAdManager.preload(adId, resultCallbackListener)
        AdTracker.track(adId)
    }

    override fun startDownload(activity: Activity?, packageName: String?) {
        InterstitialAdManager.show(activity, packageName)
    }

    override fun cancelDownload(adId: String) {
    }
}
