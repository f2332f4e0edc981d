/*
 * Receives rewarded-video events from the SDK for one scene, keeps RewardVideoAdManager's shared
 * maps in step and forwards events to the optional StringCallback and AdTracker. Load success sets
 * the loaded flag. Load failure, play failure and close clear both the flag and the stored ad, so
 * the next preload creates a new one. Replay events, the deeplink event and the download-confirm
 * event are ignored.
 */
package com.dralavo.toponads.util

import android.content.Context
import app.permission.StringCallback
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATNetworkConfirmInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoExListener
import app.ads.tracker.AdTracker
import quadalin.ForwardingLogger

class RewardVideoListener (
    private val sceneName: String?,
    private val callback: StringCallback?
) :ATRewardVideoExListener {

    override fun onDownloadConfirm(context: Context, atAdInfo: ATAdInfo, atNetworkConfirmInfo: ATNetworkConfirmInfo) {
    }
    /**
     * It will be invoked when the user starts playing the rewarded video.
     */
    override fun onRewardedVideoAdPlayStart(entity: ATAdInfo) {
        // Play start, not an earlier show event, is what counts as opened for the callback and for
        // show tracking.
        if (sceneName != null) {
            callback?.onAdOpened(sceneName)
            ForwardingLogger.instance.info(
                "GPRewardAdManager",
                "RewardedAd was show"
            )
            AdTracker.trackShow(sceneName, entity.extInfoMap)
        }
    }

    /**
     * It will be invoked when the user has completely watched the rewarded video.
     */
    override fun onRewardedVideoAdPlayEnd(entity: ATAdInfo) {
        ForwardingLogger.instance.info(
            "GPRewardAdManager",
            "onRewardedVideoAdPlayEnd:\n$entity"
        )
    }

    /**
     * It will be invoked when an error will occur in the process of playing the rewarded video.
     */
    override fun onRewardedVideoAdPlayFailed(
        errorCode: AdError,
        entity: ATAdInfo
    ) {
        if (sceneName != null) {
            // State is reset before the callback, so a callback that preloads again starts a new
            // ad instead of finding the failed one.
            RewardVideoAdManager.loadedStates[sceneName] = false
            RewardVideoAdManager.rewardVideoAds[sceneName] = null
            // When the error has no code, the callback and tracking are both skipped, but the
            // reset above has already happened.
            errorCode.code?.let {
                callback?.onAdFailedToShow(sceneName, errorCode.fullErrorInfo, it)
                AdTracker.trackError(sceneName, it, errorCode.fullErrorInfo)
            }
            ForwardingLogger.instance.info(
                "GPRewardAdManager",
                "onRewardedVideoAdPlayFailed error:" + errorCode.fullErrorInfo
            )
        }
    }

    /**
     * It will be invoked when the user clicks the rewarded video in playing state.
     */
    override fun onRewardedVideoAdPlayClicked(adinfo: ATAdInfo) {
        // Clicks are tracked by the ad source id rather than the scene name, and this runs even
        // when sceneName is null.
        AdTracker.trackClick(adinfo.adsourceId)
        ForwardingLogger.instance.info(
            "GPRewardAdManager",
            "onRewardedVideoAdPlayClicked:\n$adinfo"
        )
    }

    /**
     * Sent when the rewarded video ad is closed.
     */
    override fun onRewardedVideoAdClosed(entity: ATAdInfo) {
        if (sceneName != null) {
            // As with failures, the scene is emptied before onClosed so that a reload started from
            // the callback begins from scratch.
            RewardVideoAdManager.loadedStates[sceneName] = false
            RewardVideoAdManager.rewardVideoAds[sceneName] = null
            callback?.onClosed(sceneName)
            ForwardingLogger.instance.info(
                "GPRewardAdManager",
                "RewardedAd was Dismissed"
            )
        }
    }

    /**
     * Sent when the rewarded video ad fails to load.
     */
    override fun onRewardedVideoAdFailed(errorCode: AdError) {
        if (sceneName != null) {
            RewardVideoAdManager.loadedStates[sceneName] = false
            RewardVideoAdManager.rewardVideoAds[sceneName] = null
            val code = errorCode.code
            callback?.onAdLoadFailed(sceneName, code, errorCode.fullErrorInfo)
            AdTracker.trackLoadFail(sceneName, errorCode.code, errorCode.fullErrorInfo)
            ForwardingLogger.instance.info(
                "GPRewardAdManager",
                "onRewardedVideoAdFailed error:" + errorCode.fullErrorInfo
            )
        }
    }

    /**
     * In this callback, the rewarded video ad is loaded completely.
     */
    override fun onRewardedVideoAdLoaded() {
        if (sceneName != null) {
            // The flag is set before the callback, so isLoaded already reports true inside
            // onAdLoaded; with RewardAdCallbackAdapter that callback goes on to show the ad.
            RewardVideoAdManager.loadedStates[sceneName] = true
            callback?.onAdLoaded(sceneName)
            AdTracker.trackLoaded(sceneName)
            ForwardingLogger.instance.info(
                "GPRewardAdManager",
                "onRewardedVideoAdLoaded"
            )
        }
    }

    /**
     * Replay (again) events change no state and grant no reward.
     */
    override fun onRewardedVideoAdAgainPlayFailed(error: AdError?, adInfo: ATAdInfo?) {

    }

    override fun onRewardedVideoAdAgainPlayClicked(adInfo: ATAdInfo?) {

    }

    override fun onRewardedVideoAdAgainPlayStart(adInfo: ATAdInfo?) {

    }

    override fun onRewardedVideoAdAgainPlayEnd(adInfo: ATAdInfo?) {

    }

    override fun onAgainReward(adInfo: ATAdInfo?) {

    }

    /**
     * The reward is forwarded on its own, separately from close, in whatever order the SDK sends
     * the two.
     */
    override fun onReward(entity: ATAdInfo) {
        if (sceneName != null) {
            callback?.onUserEarnedReward(sceneName)
        }
    }
    override fun onDeeplinkCallback(adInfo: ATAdInfo, isSuccess: Boolean) {

    }
}
