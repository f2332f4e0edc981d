/*
 * Loads Google Mobile Ads interstitials by ad unit id into a cache and shows them, reporting each
 * stage to one DownloadCallback and to AdTracker. preload has to run first. Its load callback
 * stores the ad under its id, and showAd later copies that cached ad into interstitialAd, attaches
 * a full-screen callback and shows it. The callback field is shared, so the most recent preload's
 * callback receives all later events. Dismissal and a failed show clear both that callback and
 * interstitialAd.
 */
package com.dralavo.overseaads.util

import android.app.Activity
import app.ads.bridge.LogBridge
import app.ads.tracker.AdTracker
import app.context.ContextProviderHolder
import app.webbridge.DownloadCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal object GpInterstitialAdManager {
    /**
     * Ad picked by the latest showAd; the showed, dismissed and failed-to-show callbacks each
     * reset it to null.
     */
    private var interstitialAd: InterstitialAd? = null
    private var callback: DownloadCallback? = null

    /**
     * Loaded ads keyed by ad unit id. An entry stays until removeAd, even after it has been shown,
     * and a second successful load for the same id replaces the earlier ad.
     */
    private val adCache = HashMap<String?, InterstitialAd>()

    fun containsAd(adId: String): Boolean {
        return adCache.containsKey(adId)
    }

    fun preload(adId: String?, adCallback: DownloadCallback?) {
        if (adId == null) {
            return
        }
        // Set before loading starts, and the load callbacks read the field when they fire, so a
        // later preload redirects this load's results to its own callback.
        this.callback = adCallback
        val adRequest = AdRequest.Builder().build()
        LogBridge.debug("AdService", "preload interstitial adId:${adId}")
        // Loading is asynchronous and only onAdLoaded writes to the cache, so containsAd turns
        // true only after a successful load.
        InterstitialAd.load(ContextProviderHolder.getContext(), adId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Handle the error
                LogBridge.info("GPInterstitialAdManager", "InterstitialAd onAdFailedToLoad adErrorMessage:${adError.message}")
                AdTracker.trackLoadError(adId, adError.code.toString(), adError.message)
                interstitialAd = null
                // A failed load is reported to the shared callback, which stays set.
                callback?.onAdLoadFailed(adId, adError.code.toString(), adError.message)
            }

            override fun onAdLoaded(ad: InterstitialAd) {
                adCache[adId] = ad
                callback?.onAdLoaded(adId)
                LogBridge.info("GPInterstitialAdManager", "InterstitialAd was loaded.")
                AdTracker.trackLoaded(ad.adUnitId)
            }
        })
    }

    fun removeAd(adId: String) {
        if (adCache.containsKey(adId)) {
            adCache.remove(adId)
        }
    }

    fun showAd(activity: Activity?, adId: String?) {
        // A cached ad replaces the current one. For an id that is not in the cache, whatever
        // interstitialAd already holds is used.
        if (adCache.containsKey(adId)) {
            interstitialAd = adCache[adId]
        }
        if (interstitialAd == null || activity == null) {
            callback?.onOpenFailed("InterstitialAd is null", "10086")
            AdTracker.trackError(adId, "10086", "InterstitialAd is null")
            LogBridge.info("GPInterstitialAdManager", "InterstitialAd is null")
            return
        }
        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                callback?.onClosed(adId)
                LogBridge.info("GPInterstitialAdManager", "InterstitialAd onAdDismissedFullScreenContent")
                interstitialAd = null
                callback = null
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                // Called when fullscreen content failed to show.
                if (adError != null) {
                    val code = adError.code
                    callback?.onOpenFailed(adError.message, code.toString())
                    AdTracker.trackError(adId, code.toString(), adError.message)
                }
                LogBridge.info("GPInterstitialAdManager", "InterstitialAd onAdFailedToShowFullScreenContent adError:$adError")
                interstitialAd = null
                callback = null
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                interstitialAd = null
                callback?.onAdOpened(adId)
                AdTracker.trackImpression(adId)
                LogBridge.info("GPInterstitialAdManager", "InterstitialAd onAdShowedFullScreenContent")
            }
        }
        // For a finishing activity the full-screen callback is attached but show is skipped, so no
        // further event reaches the callback.
        if (!activity.isFinishing) {
            interstitialAd?.show(activity)
            LogBridge.debug("GPInterstitialAdManager", "InterstitialAd show")
        }
    }
}
