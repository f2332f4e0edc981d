package ads

import android.app.Activity
import app.webbridge.DownloadCallback
import com.ai.fly.utils.isInterstitialReady
import com.ai.fly.utils.loadInterstitial
import com.ai.fly.utils.showInterstitial

object InterstitialAds {
    /**
     * Shows a loaded interstitial of adId. Without one, onlyInCache = true shows nothing; otherwise
     * the ad is loaded and shown as soon as it has loaded.
     */
    @JvmStatic
    fun showInterstitial(activity: Activity, adId: String?, onlyInCache: Boolean?) {
        if (adId.isNullOrEmpty()) return
        if (isInterstitialReady(adId)) {
            showInterstitial(activity, adId)
        } else if (onlyInCache != true) {
            loadInterstitial(adId, object : DownloadCallback {
                override fun onAdLoaded(id: String?) {
                    if (!activity.isFinishing) showInterstitial(activity, adId)
                }

                override fun onAdOpened(id: String?) {}
                override fun onClosed(id: String?) {}
                override fun onAdLoadFailed(id: String?, code: String, errorMessage: String?) {}
                override fun onOpenFailed(errorMessage: String?, code: String) {}
            })
        }
    }
}
