/*
 * Forwards Audience Network rewarded-video events to the StringCallback held in RewardAdHolder and
 * records them with AdTracker. Both holder fields must be set before the ad fires events, or the
 * callbacks are skipped.
 */
package com.dralavo.overseaads.util

import app.ads.tracker.AdTracker
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.S2SRewardedVideoAdListener

class RewardAdLegacyListener : S2SRewardedVideoAdListener {

    override fun onRewardedVideoCompleted() {
        // Completion, close and reward-server events carry no Ad, so their placement id is read
        // from the holder's ad.
        RewardAdHolder.listener?.onUserEarnedReward(RewardAdHolder.rewardedVideoAd?.placementId)
    }

    override fun onRewardServerSuccess() {

    }

    override fun onAdLoaded(ad: Ad?) {
        RewardAdHolder.listener?.onAdLoaded(ad?.placementId)
        AdTracker.trackLoaded(ad?.placementId)
    }

    override fun onAdClicked(ad: Ad?) {
        AdTracker.trackClick(ad?.placementId)
    }

    override fun onError(ad: Ad?, adError: AdError?) {
        if (adError != null) {
            val errorCode = adError.errorCode
            RewardAdHolder.listener?.onAdLoadFailed(ad?.placementId, errorCode.toString(), adError.errorMessage)
            AdTracker.trackLoadError(ad?.placementId, errorCode.toString(), adError.errorMessage)
            AdTracker.trackError(ad?.placementId, errorCode.toString(), adError.errorMessage)
        }
    }

    override fun onLoggingImpression(ad: Ad?) {
        // The open event is raised when the SDK logs an impression, not on a separate displayed
        // event.
        RewardAdHolder.listener?.onAdOpened(ad?.placementId)
        AdTracker.trackImpression(ad?.placementId)
    }

    override fun onRewardedVideoClosed() {
        RewardAdHolder.listener?.onClosed(RewardAdHolder.rewardedVideoAd?.placementId)
    }

    override fun onRewardServerFailed() {
        // A server-side reward failure is reported as a failed show with a fixed code.
        RewardAdHolder.listener?.onAdFailedToShow(RewardAdHolder.rewardedVideoAd?.placementId, "onRewardServerFailed", "10086")
    }
}
