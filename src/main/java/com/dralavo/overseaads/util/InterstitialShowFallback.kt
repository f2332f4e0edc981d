/*
 * A DownloadCallback for GpInterstitialAdManager.preload: on a finished load it reports true and
 * shows the ad in activity, on a failed load it reports false, and it ignores all other events.
 */
package com.dralavo.overseaads.util

import android.app.Activity
import app.webbridge.DownloadCallback

class InterstitialShowFallback() : DownloadCallback {
    var resultCallback: ((Boolean) -> Unit)? = null
    var activity: Activity? = null
    override fun onAdOpened(url: String?) {
    }

    override fun onAdLoaded(adId: String?) {
        resultCallback?.invoke(true)
        GpInterstitialAdManager.showAd(activity, adId)
    }

    override fun onClosed(url: String?) {
    }

    override fun onAdLoadFailed(url: String?, errorCode: String, errorMessage: String?) {
        resultCallback?.invoke(false)
    }

    override fun onOpenFailed(url: String?, errorCode: String) {
    }
}
