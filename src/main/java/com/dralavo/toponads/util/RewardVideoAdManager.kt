/*
 * Holds rewarded video ads and loaded flags per scene name, which RewardVideoListener updates from
 * SDK events. loadAd is the one-call path: it wraps lambdas in RewardAdCallbackAdapter, so a
 * successful preload leads straight to show. preload and show can also be called on their own with
 * any StringCallback.
 */
package com.dralavo.toponads.util

import android.app.Activity
import app.context.ContextProviderHolder
import app.permission.StringCallback
import com.anythink.rewardvideo.api.ATRewardVideoAd
import app.ads.tracker.AdTracker
import quadalin.ForwardingLogger

object RewardVideoAdManager {
    val rewardVideoAds: MutableMap<String?, ATRewardVideoAd?> = mutableMapOf()
    val loadedStates: MutableMap<String?, Boolean?> = mutableMapOf()
    fun isLoaded(sceneName: String?): Boolean {
        if (sceneName == null) return false
        return loadedStates[sceneName] ?: false
    }


    fun loadAd(
        activity: Activity?,
        sceneName: String?,
        onResult: ((Boolean) -> Unit)?,
        onReward: (() -> Unit)?,
        onSceneClose: (() -> Unit)?
    ){
        // Every missing input reports false at once instead of leaving the caller without an
        // answer.
        if (sceneName == null || ContextProviderHolder.getContext() == null || activity == null) {
            onResult?.invoke(false)
            return
        }
        preload(activity, sceneName, RewardAdCallbackAdapter(onResult, activity, onSceneClose, onReward))
    }

    /**
     * There is no in-progress branch here. Any call made while the ad is not loaded builds a new
     * ATRewardVideoAd and overwrites the stored one. The earlier ad's listener can still write to
     * the same scene keys. Returns true only when the ad was already loaded.
     */
    fun preload(activity: Activity?, sceneName: String?, callback: StringCallback?): Boolean {
        if (sceneName != null && ContextProviderHolder.getContext() != null && activity != null) {
            if (loadedStates[sceneName] == true && rewardVideoAds[sceneName] != null) {
                ForwardingLogger.instance.debug("AdService", "reward adId:$sceneName 已经加载过，无需再重新加载")
                callback?.onAdLoaded(sceneName)
                return true
            } else {
                // Built with the given activity, not the context from ContextProviderHolder.
                val ad = ATRewardVideoAd(activity, sceneName)
                rewardVideoAds[sceneName] = ad
                ForwardingLogger.instance.debug("AdService", "preload reward adId:$sceneName")
                // Fixed user_id and user_custom_data strings are attached as local extras before
                // loading.
                val localExtra:MutableMap<String, Any?> = HashMap()
                localExtra["user_id"]="acme_userid"
                localExtra["user_custom_data"]="acme_userdata"
                ad.setLocalExtra(localExtra)
                ad.setAdListener(RewardVideoListener(sceneName, callback))
                ad.load()
            }
        }
        return false
    }

    fun show(activity: Activity?, sceneName: String?): Boolean {
        if (sceneName != null) {
            // Only the presence of an ad is checked, not loadedStates, so an ad that is still
            // loading passes this check.
            if (rewardVideoAds[sceneName] != null && activity != null) {
                if (!activity.isFinishing) {
                    rewardVideoAds[sceneName]?.show(activity)
                    return true
                }
            } else {
                AdTracker.trackError(sceneName, "10086", "mRewardedAd is null")
            }
        }
        return false
    }
}
