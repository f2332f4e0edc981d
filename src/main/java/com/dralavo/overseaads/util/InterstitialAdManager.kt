/*
 * Loads and shows one Facebook interstitial ad at a time and relays its events to a single stored
 * DownloadCallback. loadAd destroys any previous ad, stores the caller's callback and starts a
 * load whose listener forwards display, dismissal and error events and reports them to AdTracker;
 * show only displays once isAdReady holds. release clears the callback and listener and destroys
 * the current ad.
 */
package com.dralavo.overseaads.util

import android.app.Activity
import android.content.Context
import app.ads.bridge.LogBridge
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import app.ads.tracker.AdTracker
import app.webbridge.DownloadCallback

object InterstitialAdManager {

    /**
     * Forwards SDK events to the shared callback: displayed goes to onAdOpened, dismissed to
     * onClosed, and errors to onOpenFailed.
     */
    private class InterstitialListener(private val placementId: String) :
        InterstitialAdListener {
        override fun onError(ad: Ad?, adError: AdError?) {
            LogBridge.log("FbInterstitialAdManager", "Interstitial ad:$ad failed to load: " + adError?.errorMessage)

            // Clearing the ad makes isAdReady false, so a later show reports failure instead of
            // showing.
            interstitialAd = null

            adError?.let {
                val errorCode = it.errorCode.toString()
                callback?.onOpenFailed(it.errorMessage, errorCode)
                // Errors are tracked under the placement id captured at construction, while other
                // events use the id on the ad.
                AdTracker.trackLoadFailed(placementId, errorCode, it.errorMessage)
                AdTracker.trackError(placementId, errorCode, it.errorMessage)
            }
        }

        override fun onAdLoaded(ad: Ad?) {
            LogBridge.log("FbInterstitialAdManager", "Interstitial ad:$ad is loaded and ready to be displayed!")
            AdTracker.trackLoaded(ad?.placementId)
        }

        override fun onAdClicked(ad: Ad?) {
            LogBridge.log("FbInterstitialAdManager", "Interstitial ad:$ad clicked!")
            AdTracker.trackClick(ad?.placementId)
        }

        override fun onLoggingImpression(ad: Ad?) {
            LogBridge.log("FbInterstitialAdManager", "Interstitial ad:$ad  impression logged!")
        }

        override fun onInterstitialDisplayed(ad: Ad?) {
            LogBridge.log("FbInterstitialAdManager", "Interstitial ad:$ad displayed.")
            callback?.onAdOpened(ad?.placementId)
            AdTracker.trackShown(ad?.placementId)

        }

        override fun onInterstitialDismissed(ad: Ad?) {
            LogBridge.log("FbInterstitialAdManager", "Interstitial ad:$ad dismissed.")
            callback?.onClosed(ad?.placementId)
        }
    }

    private var interstitialAd: InterstitialAd? = null
    private var listener: InterstitialAdListener? = null

    private var callback: DownloadCallback? = null

    fun release() {
        callback = null
        if (interstitialAd != null) {
            interstitialAd?.destroy()
        }
        listener = null
    }

    fun loadAd(context: Context?, facebookId: String?, recall: DownloadCallback?) {
        if (context == null || facebookId == null) {
            return
        }
        //加载广告并设置回调监听
        this.callback = recall
        // Only one callback is kept; each load replaces it for all later events.
        interstitialAd?.destroy()
        interstitialAd = InterstitialAd(context, facebookId)
        listener = InterstitialListener(facebookId)
        // The load starts only if every builder step returns a non-null value.
        interstitialAd?.buildLoadAdConfig()?.withAdListener(listener)?.build()?.let { interstitialAd?.loadAd(it) }
    }

    val isAdReady: Boolean
        get() = interstitialAd != null && interstitialAd!!.isAdLoaded && !interstitialAd!!.isAdInvalidated

    fun show(activity: Activity?, adUrl: String?) {
        if (!isAdReady) {
            LogBridge.log("FbInterstitialAdManager", "Interstitial ad show fail")
            // A show attempted before the ad is ready is reported through onOpenFailed with the
            // fixed code string "10086", not through the listener.
            callback?.onOpenFailed("Interstitial ad show fail","10086")
            return
        }
        interstitialAd?.show()
    }

}
