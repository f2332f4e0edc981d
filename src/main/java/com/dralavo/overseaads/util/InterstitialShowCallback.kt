/*
 * A DownloadCallback for GpInterstitialAdManager.preload: a finished load reports true through
 * resultCallback and then shows that ad in activity, a failed load reports false, and every other
 * event is ignored.
 */
package com.dralavo.overseaads.util

import android.app.Activity
import app.webbridge.DownloadCallback

class InterstitialShowCallback() : DownloadCallback {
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
