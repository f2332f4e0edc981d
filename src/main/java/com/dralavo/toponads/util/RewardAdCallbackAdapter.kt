/*
 * Turns StringCallback events into optional lambdas. A load result goes to onResult, a close or
 * failed show goes to onClose, and an earned reward goes to onReward. A successful load shows the
 * ad right away through RewardVideoAdManager with the stored activity.
 */
package com.dralavo.toponads.util

import android.app.Activity
import app.permission.StringCallback

class RewardAdCallbackAdapter(private val onResult: ((Boolean) -> Unit)?,

                              private val activity: Activity?,
                              private val onClose: (() -> Unit)?,
                              private val onReward: (() -> Unit)?


):StringCallback {
    /**
     * A failed show is handled the same as a close, so onClose runs in both cases.
     */
    override fun onAdFailedToShow(adId: String?, errorInfo: String?, errorCode: String) {
        onClose?.invoke()

    }

    override fun onClosed(sceneName: String?) {
        onClose?.invoke()
    }



    override fun onAdLoadFailed(adId: String?, errorCode: String, errorInfo: String?) {
        onResult?.invoke(false)
    }


    /**
     * This runs from the listener after a fresh load and also from preload when the ad was already
     * loaded, so both paths show the ad at once.
     */
    override fun onAdLoaded(sceneName: String?) {
        if (sceneName != null) {
            onResult?.invoke(true)
            RewardVideoAdManager.show(activity, sceneName)
        }
    }

    override fun onUserEarnedReward(sceneName: String?) {
        onReward?.invoke()
    }

    override fun onAdOpened(adId: String?) {

    }
}
