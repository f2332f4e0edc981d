/*
 * Loads and shows one Audience Network rewarded video at a time, forwarding SDK events to one
 * StringCallback and to AdTracker. loadAd must come first because it replaces the ad and the
 * listener. showAd then plays the ad only when isAdReady holds. loadAndShow chains the two: a
 * successful load leads straight to a show, and reward and close events map to plain lambdas.
 */
package com.dralavo.overseaads.util

import android.app.Activity
import app.ads.bridge.LogBridge
import app.ads.tracker.AdTracker
import app.context.ContextProviderHolder
import app.permission.StringCallback
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.S2SRewardedVideoAdListener

/**
 * One shared rewarded ad and one listener serve every caller. A new loadAd destroys the earlier
 * ad and replaces both.
 */
object RewardAdManager {

    private var rewardedVideoAd: com.facebook.ads.RewardedVideoAd? = null
    private var listener: StringCallback? = null

    /**
     * onError does not clear the ad here, so readiness rests entirely on the SDK's loaded and
     * invalidated flags.
     */
    val isAdReady: Boolean
        get() = rewardedVideoAd != null && rewardedVideoAd!!.isAdLoaded && !rewardedVideoAd!!.isAdInvalidated

    fun loadAd(placementId: String?, callback: StringCallback?) {
        if (placementId == null) {
            return
        }

        rewardedVideoAd?.destroy()
        rewardedVideoAd = com.facebook.ads.RewardedVideoAd(ContextProviderHolder.getContext(), placementId)
        listener = callback
        // The anonymous listener reads the fields, not captured values, when each event fires, so
        // events report the callback and ad that are current at that moment.
        rewardedVideoAd?.buildLoadAdConfig()?.withAdListener(object : S2SRewardedVideoAdListener {
            override fun onRewardedVideoCompleted() {
                // No Ad is passed here, so the id comes from the current rewardedVideoAd.
                listener?.onUserEarnedReward(rewardedVideoAd?.placementId)
            }

            override fun onRewardServerSuccess() {
            }

            override fun onAdLoaded(ad: Ad?) {
                listener?.onAdLoaded(ad?.placementId)
                AdTracker.trackLoaded(ad?.placementId)
            }

            override fun onAdClicked(ad: Ad?) {
                AdTracker.trackClick(ad?.placementId)
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                if (adError != null) {
                    val errorCode = adError.errorCode
                    listener?.onAdLoadFailed(ad?.placementId, errorCode.toString(), adError.errorMessage)
                    AdTracker.trackLoadError(ad?.placementId, errorCode.toString(), adError.errorMessage)
                    AdTracker.trackError(ad?.placementId, errorCode.toString(), adError.errorMessage)
                }
            }

            override fun onLoggingImpression(ad: Ad?) {
                // Opening is signalled when the SDK logs an impression.
                listener?.onAdOpened(ad?.placementId)
                AdTracker.trackImpression(ad?.placementId)
            }

            override fun onRewardedVideoClosed() {
                listener?.onClosed(rewardedVideoAd?.placementId)
            }

            override fun onRewardServerFailed() {
                // A server-side reward failure reuses onAdFailedToShow with a fixed code, the same
                // path that showAd uses for an ad that is not ready.
                listener?.onAdFailedToShow(rewardedVideoAd?.placementId, "onRewardServerFailed", "10086")
            }
        })?.build()?.let { rewardedVideoAd?.loadAd(it) }
    }

    fun showAd(activity: Activity?, placementId: String?) {
        val isAdReady = isAdReady
        // When no ready ad exists, the failure goes through onAdFailedToShow, not onAdLoadFailed.
        if (!isAdReady) {
            LogBridge.info("GPRewardAdManager", "Reward ad show fail")
            listener?.onAdFailedToShow(rewardedVideoAd?.placementId, "onRewardServerFailed", "10086")
            return
        }

        // activity and placementId are unused; the SDK shows the ad created by the last loadAd.
        rewardedVideoAd?.show()
    }

    fun release() {
        // After release, isAdReady is false and showAd reports nothing, because listener is null.
        listener = null
        rewardedVideoAd?.destroy()
        rewardedVideoAd = null
    }

    /**
     * 激励广告
     */

    fun loadAndShow(activity: Activity?, placementId: String?, onResult: ((Boolean) -> Unit)?, onCompleted: (() -> Unit)?, onClosed: (() -> Unit)?) {
        // A successful load reports true and then shows the ad at once. A load error reports
        // false. A failed show arrives in onAdFailedToShow, which ignores it here, so onResult
        // is not called again.
        RewardAdManager.loadAd(placementId, object : StringCallback {

            // adId is the loaded ad's placement id, but showAd plays the current ad whatever id it
            // is given.
            override fun onAdLoaded(adId: String?) {
                onResult?.invoke(true)
                showAd(activity, adId)
            }

            override fun onAdLoadFailed(adId: String?, errorCode: String, errorMessage: String?) {
                onResult?.invoke(false)
            }

            override fun onAdOpened(adId: String?) {
            }

            override fun onClosed(adId: String?) {
                onClosed?.invoke()
            }

            override fun onUserEarnedReward(adId: String?) {
                onCompleted?.invoke()
            }

            override fun onAdFailedToShow(adId: String?, msg: String?, errorCode: String) {
            }
        })

    }
}
