/*
 * Wraps one Audience Network interstitial at a time. loadAd destroys any earlier ad, creates a new
 * one with a listener that forwards SDK events to the stored DownloadCallback and AdTracker, and
 * starts loading. showAd displays the ad only when isAdReady holds and otherwise reports
 * onOpenFailed to the callback. The listener reads callback when each event fires, so the callback
 * from the latest loadAd receives the events.
 */
package com.dralavo.overseaads.util

import android.app.Activity
import android.content.Context
import app.ads.bridge.LogBridge
import app.ads.tracker.AdTracker
import app.webbridge.DownloadCallback
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

/**
 * Interstitial events are mapped onto DownloadCallback. Displayed becomes onAdOpened,
 * dismissed becomes onClosed, and a load error becomes onOpenFailed.
 */
object InterstitialAdManager2 {

    private var interstitialAd: InterstitialAd? = null
    private var listener: InterstitialAdListener? = null
    private var callback: DownloadCallback? = null

    /**
     * True only when an ad exists, the SDK reports it loaded and it is not invalidated; an ad
     * whose load failed has already been set to null by onError.
     */
    val isAdReady: Boolean
        get() = interstitialAd != null && interstitialAd!!.isAdLoaded && !interstitialAd!!.isAdInvalidated

    fun loadAd(context: Context?, placementId: String?, callback: DownloadCallback?) {
        if (context == null || placementId == null) {
            return
        }
        // The listener reads this field when an event fires; any earlier ad is destroyed before
        // a new one is created.
        this.callback = callback
        interstitialAd?.destroy()
        interstitialAd = InterstitialAd(context, placementId)
        listener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {
                LogBridge.info("FbSplashAdManager", "Interstitial ad:$ad displayed.")
                // The placement id comes from the event's Ad, so it is null when the SDK passes no
                // ad.
                this@InterstitialAdManager2.callback?.onAdOpened(ad?.placementId)
                AdTracker.trackImpression(ad?.placementId)
            }

            override fun onInterstitialDismissed(ad: Ad?) {
                LogBridge.info("FbSplashAdManager", "Interstitial ad:$ad dismissed.")
                this@InterstitialAdManager2.callback?.onClosed(ad?.placementId)
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                LogBridge.info("FbSplashAdManager", "Interstitial ad:$ad failed to load: " + adError?.errorMessage)
                // Dropping the ad makes isAdReady false, so a later showAd reports failure instead
                // of showing.
                this@InterstitialAdManager2.interstitialAd = null
                if (adError != null) {
                    val errorCode = adError.errorCode
                    this@InterstitialAdManager2.callback?.onOpenFailed(adError.errorMessage, errorCode.toString())
                    AdTracker.trackLoadError(ad?.placementId, errorCode.toString(), adError.errorMessage)
                    AdTracker.trackError(ad?.placementId, errorCode.toString(), adError.errorMessage)
                }
            }

            override fun onAdLoaded(ad: Ad?) {
                LogBridge.info("FbSplashAdManager", "Interstitial ad:$ad is loaded and ready to be displayed!")
                // A successful load is only tracked and logged; the callback hears nothing until
                // the ad is displayed.
                AdTracker.trackLoaded(ad?.placementId)
            }

            override fun onAdClicked(ad: Ad?) {
                LogBridge.info("FbSplashAdManager", "Interstitial ad:$ad clicked!")
                AdTracker.trackClick(ad?.placementId)
            }

            override fun onLoggingImpression(ad: Ad?) {
                LogBridge.info("FbSplashAdManager", "Interstitial ad:$ad  impression logged!")
            }
        }
        interstitialAd?.buildLoadAdConfig()?.withAdListener(listener)?.build()?.let { interstitialAd?.loadAd(it) }
    }

    fun release() {
        interstitialAd?.destroy()
        listener = null
        callback = null
    }

    /**
     * activity and placementId are not read here; the SDK shows the ad that the last loadAd
     * created.
     */
    fun showAd(activity: Activity?, placementId: String?) {
        if (!isAdReady) {
            LogBridge.info("FbSplashAdManager", "Interstitial ad show fail")
            callback?.onOpenFailed("Interstitial ad show fail", "10086")
            return
        }
        interstitialAd?.show()
    }
}
