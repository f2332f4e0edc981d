package com.dralavo.overseaads.util

import android.app.Activity
import app.webbridge.DownloadCallback

/**
 *  InterstitialAd 回调的内容说明
 *  onAdOpened 广告展示
 *  onClosed 广告关闭
 *  onOpenFailed 加载失败 参数1 失败原因   参数2  失败码
 */


class AdCallbackImpl : DownloadCallback {

    /**
     * Called with true when a show is attempted from onAdLoaded, and false from
     * onAdLoadFailed.
     */
    var onResult: ((Boolean) -> Unit)? = null

    var activity: Activity? = null

    override fun onAdOpened(placementId: String?) {

    }

    override fun onClosed(placementId: String?) {

    }

    /**
     * Reports success, then asks the interstitial manager to show the ad for this placement.
     */
    override fun onAdLoaded(placementId: String?) {
        onResult?.invoke(true)
        InterstitialAdManager.show(activity, placementId)
    }

    override fun onAdLoadFailed(adId: String?, errorCode: String, errorMessage: String?) {
        onResult?.invoke(false)
    }

    override fun onOpenFailed(errorMessage: String?, errorCode: String) {

    }


}
