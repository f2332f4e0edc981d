/*
 * Loads and shows one Google Mobile Ads rewarded ad at a time, keeping the loaded ad and a single
 * StringCallback in shared object state. requestRewardAd wraps the caller's lambdas in a
 * RewardAdCallback and passes it to preloadAd. When RewardLoadCallback stores the loaded ad,
 * RewardAdCallback.onAdLoaded reports success and calls showAd straight away. RewardShowCallback
 * and the reward listener then send open, dismiss, show-failure and reward events to whichever
 * callback preloadAd stored last. The stored ad is cleared on a failed load, a failed show and a
 * dismissal, so isRewardedAdReady turns false once a show ends.
 */
package com.dralavo.overseaads.util

import app.permission.StringCallback
import app.ads.tracker.AdTracker
import android.app.Activity
import app.context.ContextProviderHolder
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.ads.bridge.LogBridge

public object RewardAdManager2 {

    /**
     * Error code passed to the callback and the tracker when showAd cannot start a show.
     */
    private const val ERROR = "10086"
    private const val TAG = "AdService"
    /**
     * Shared by every request, and each preloadAd call replaces it, so events from an earlier load
     * or show reach the newest callback.
     */
    private var rewardCallback: StringCallback? = null
    /**
     * Set only by RewardLoadCallback.onAdLoaded; cleared by clearAd, a failed load, a failed show
     * or a dismissal.
     */
    private var rewardedAd: RewardedAd? = null

    public fun isRewardedAdReady(): Boolean {
        return this.rewardedAd != null
    }

    public fun requestRewardAd(
        activity: Activity?,
        prePlanId: String?,
        callBack: ((Boolean) -> Unit)?,
        completed: (() -> Unit)?,
        dismissCallback: (() -> Unit)?
    ) {
        // Fails at once through callBack(false) when there is no placement or no app context;
        // otherwise the result arrives later through RewardAdCallback.
        if (prePlanId == null || ContextProviderHolder.getContext() == null) {
            callBack?.invoke(false)
            return
        }
        preloadAd(prePlanId, RewardAdCallback(callBack, activity, dismissCallback, completed))
    }

    /**
     * Does not cancel a load that is in progress: its RewardLoadCallback still stores the ad when
     * it arrives, but it reports to no callback unless one has been set again.
     */
    public fun clearAd() {
        rewardCallback = null
        rewardedAd = null
    }

    public fun preloadAd(placementId: String?, callback: StringCallback?) {
        // A null placement returns before the stored callback is replaced.
        placementId ?: return

        // Stored before the context check, so with no context the callback is replaced but no load
        // starts and none of its methods runs.
        this.rewardCallback = callback
        val request = AdRequest.Builder().build()
        LogBridge.debug(TAG, "preload reward adId:$placementId")

        val sContext = ContextProviderHolder.getContext()
        if (sContext != null) {

            // Runs asynchronously; the result arrives in RewardLoadCallback, which keeps
            // placementId for tracking.
            RewardedAd.load(
                sContext,
                placementId,
                request,
                RewardLoadCallback(placementId)
            )
        }
    }

    /**
     * With no loaded ad or no activity, the show fails at once through onAdFailedToShow with code
     * ERROR. A finishing activity is skipped with no callback at all.
     */
    public fun showAd(activity: Activity?, prePlanId: String?) {
        if (rewardedAd == null || activity == null) {
            rewardCallback?.onAdFailedToShow(prePlanId.toString(), "mRewardedAd is null", ERROR)
            AdTracker.trackShowFailed(prePlanId, ERROR, "mRewardedAd is null")
            return
        }

        if (!activity.isFinishing) {
            // Installed for each show so that its events carry this prePlanId, and set before show
            // so that no full-screen event is missed.
            rewardedAd?.fullScreenContentCallback = RewardShowCallback(prePlanId)
            rewardedAd?.show(activity) { item -> onUserEarnedReward(item) }
        }
    }

    /**
     * Reads adUnitId from the stored ad, which is still set during a show because only a dismissal
     * or a show failure clears it.
     */
    private fun onUserEarnedReward(rewardItem: RewardItem) {
        rewardCallback?.onUserEarnedReward(rewardedAd?.adUnitId)
    }

    private class RewardLoadCallback(private val adUnitId: String) : RewardedAdLoadCallback() {
        override fun onAdLoaded(rewardedAd: RewardedAd) {
            // Stored before the callback runs, because RewardAdCallback.onAdLoaded calls showAd,
            // and showAd needs rewardedAd to be non-null. The callback gets the loaded ad's unit
            // id, while the tracker gets the requested one.
            RewardAdManager2.rewardedAd = rewardedAd
            rewardCallback?.onAdLoaded(rewardedAd.adUnitId)
            AdTracker.trackLoaded(adUnitId)
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            rewardedAd = null
            rewardCallback?.onAdLoadFailed(adUnitId, loadAdError.code.toString(), loadAdError.message)
            AdTracker.trackLoadFailed(adUnitId, loadAdError.code.toString(), loadAdError.message)
        }
    }

    private class RewardShowCallback(private val adId: String?) : FullScreenContentCallback() {
        /**
         * Show failures are reported through onAdFailedToShow, which RewardAdCallback passes on as
         * a close. A null adError is only logged.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
            rewardedAd = null
            adError?.apply {
                rewardCallback?.onAdFailedToShow(adId, this.message, this.code.toString())
                AdTracker.trackShowFailed(adId, this.code.toString(), this.message)
            }
            LogBridge.info("GPRewardAdManager", "RewardedAd was failed load")
        }

        override fun onAdDismissedFullScreenContent() {
            rewardedAd = null
            rewardCallback?.onClosed(adId)
            LogBridge.info("GPRewardAdManager", "RewardedAd was Dismissed")
        }

        override fun onAdShowedFullScreenContent() {
            rewardCallback?.onAdOpened(adId)
            AdTracker.trackShow(adId)
            LogBridge.info("GPRewardAdManager", "RewardedAd was show")
        }
    }

    /**
     * Maps StringCallback events onto the lambdas of requestRewardAd: load success or failure go
     * to resultCallback, the reward goes to completeCallback and a dismissal goes to
     * dismissCallback.
     */
    private class RewardAdCallback(
        private val resultCallback: ((Boolean) -> Unit)?,
        private val activity: Activity?,
        private val dismissCallback: (() -> Unit)?,
        private val completeCallback: (() -> Unit)?
    ) : StringCallback {

        override fun onAdOpened(adId: String?) {}

        override fun onUserEarnedReward(adId: String?) {
            completeCallback?.invoke()
        }

        override fun onClosed(adId: String?) {
            dismissCallback?.invoke()
        }

        override fun onAdLoaded(adId: String?) {
            resultCallback?.invoke(true)
            // Shows the ad right after a successful load. adId is the loaded ad's adUnitId, and a
            // null activity ends in onAdFailedToShow.
            RewardAdManager2.showAd(activity, adId)
        }

        override fun onAdLoadFailed(adId: String?, errorCode: String, message: String?) {
            resultCallback?.invoke(false)
        }

        override fun onAdFailedToShow(adId: String?, message: String?, errorCode: String) {
            dismissCallback?.invoke()
        }
    }
}
