/*
 * Links download callbacks to a splash flow. A load with a non-null id reports true and shows the
 * interstitial on the stored activity, and a failed load reports false.
 */
package com.dralavo.toponads.util

import android.app.Activity
import app.webbridge.DownloadCallback

class SplashAdListener : DownloadCallback {
    var resultCallback: ((Boolean) -> Unit)? = null
    var activity: Activity? = null
    override fun onAdLoaded(id: String?) {
        id?.run {
            resultCallback?.invoke(true)
            InterstitialAdManager.show(activity, id)
        }
    }

    override fun onAdLoadFailed(id: String?, errorCode: String, message: String?) {
        resultCallback?.invoke(false)
    }

    override fun onAdOpened(id: String?) {
    }

    override fun onClosed(id: String?) {
    }

    override fun onOpenFailed(id: String?, errorCode: String) {
    }
}
