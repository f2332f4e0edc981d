/*
 * Gates the push interstitial behind a flag read from a push action URL. updateFromUrl must run
 * first. Until it sets isShowAds, reloadAd and showInterstitial do nothing.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.ai.fly.base.service.IndiaCheckService
import com.ai.fly.utils.isInterstitialReady
import com.ai.fly.utils.loadInterstitial
import com.ai.fly.utils.showInterstitial
import app.log2.debug
import app.log2.info
import tv.athena.core.axis.Axis

object PushShowAdManager {
    private var isShowAds: Boolean = false

    fun reloadAd(context: Context?) {
        if (isShowAds) {
            if (context != null) {
                AdIdConfig.getAdmobIds()?.pushInterstitialAdId?.run {
                    loadInterstitial(this, null)
                }
                debug("PushShowAdManager", "reloadAD---")
            }
        }
    }


    fun updateFromUrl(actionUrl: String) {
        var service = Axis.getService(IndiaCheckService::class.java)
        // A null service skips this check, so the URL alone decides.
        if (service?.admobAdLoadDisable() == true) {
            isShowAds = false
            return
        }

        val uri = Uri.parse(actionUrl)
        // Example: "…?isNeedShowAd=true" gives true, and a URL without that parameter gives false.
        isShowAds = uri.getBooleanQueryParameter("isNeedShowAd", false)
        info("PushShowAdManager", "isShowAds:$isShowAds")
    }

    fun showInterstitial(activity: Activity?) {
        if (isShowAds) {
            if (activity != null && !activity.isFinishing) {
                AdIdConfig.getAdmobIds()?.pushInterstitialAdId?.run {
                    // Clearing the flag only when an ad is ready allows one shown ad per URL.
                    // showInterstitial is still called when no ad is ready.
                    if (isInterstitialReady(this)) {
                        isShowAds = false
                    }
                    showInterstitial(activity, this)
                }
            }
        }
    }
}
