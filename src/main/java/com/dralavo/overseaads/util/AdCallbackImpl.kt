package com.dralavo.overseaads.util

import android.app.Activity
import app.webbridge.DownloadCallback

/**
 *  InterstitialAd 回调的内容说明
 *  onDownloadStart 广告展示
 *  onDownloadFinish 广告关闭
 *  onOpenFailed 加载失败 参数1 失败原因   参数2  失败码
 */


class AdCallbackImpl : DownloadCallback {

    /**
     * Called with true when a show is attempted from onDownloadPause, and false from
     * onInstallFinish.
     */
    var onResult: ((Boolean) -> Unit)? = null

    var activity: Activity? = null

    override fun onDownloadStart(placementId: String?) {

    }

    override fun onDownloadFinish(placementId: String?) {

    }

    /**
     * Reports success, then asks the interstitial manager to show the ad for this placement.
     */
    override fun onDownloadPause(placementId: String?) {
        onResult?.invoke(true)
        InterstitialAdManager.show(activity, placementId)
    }

    override fun onInstallFinish(adId: String?, errorCode: String, errorMessage: String?) {
        onResult?.invoke(false)
    }

    override fun onOpenFailed(errorMessage: String?, errorCode: String) {

    }


}
