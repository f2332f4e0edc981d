/*
 * Keeps one interstitial ad and one loaded flag per scene name in two process-wide maps that
 * InterstitialAdListener2 writes as SDK events arrive. preload creates an ad once per scene and
 * lets later callers take over its listener. show plays the ad only after the listener has marked
 * it loaded. After a close or failure the listener empties both entries, and the cycle starts
 * again with preload.
 */
package com.dralavo.toponads.util

import android.app.Activity
import app.context.ContextProviderHolder
import app.webbridge.DownloadCallback
import com.anythink.interstitial.api.ATInterstitial
import app.ads.tracker.AdTracker
import quadalin.ForwardingLogger

object InterstitialAdManager {
    /**
     * A null value means no ad. The listener sets entries to null rather than removing them, so
     * keys for scenes that have been used stay in the map.
     */
    val interstitialAds: MutableMap<String?, ATInterstitial?> = mutableMapOf()
    val loadedStates: MutableMap<String?, Boolean?> = mutableMapOf()

    fun isLoaded(sceneName: String?): Boolean {
        if (sceneName == null) return false
        // A missing key and a stored null both count as not loaded.
        return loadedStates[sceneName] ?: false
    }

    /**
     * Returns true only when the ad is already loaded, and the callback then hears onAdLoaded
     * before the return. It returns false when a load is started or already running, and when the
     * scene or context is null; in those cases any outcome arrives later through the listener.
     */
    fun preload(sceneName: String?, callback: DownloadCallback?): Boolean {
        if (sceneName != null && ContextProviderHolder.getContext() != null) {
            if (loadedStates[sceneName] == true && interstitialAds[sceneName] != null) {
                ForwardingLogger.instance.debug(
                    "AdService",
                    "Interstitial adId:$sceneName 已经加载过，无需再重新加载"
                )
                // The latest asker hears the loaded ad's show and close.
                if (callback != null) interstitialAds[sceneName]?.setAdListener(InterstitialAdListener2(sceneName, callback))
                callback?.onAdLoaded(sceneName)
                return true
            } else if (interstitialAds[sceneName] != null) {
                // A load is already under way; the latest asker hears its outcome.
                if (callback != null) interstitialAds[sceneName]?.setAdListener(InterstitialAdListener2(sceneName, callback))
            } else {
                // The ad is stored before load() so that a second preload during loading takes the
                // in-progress branch instead of creating a second ad.
                var ad = ATInterstitial(ContextProviderHolder.getContext(), sceneName)
                interstitialAds[sceneName] = ad
                // A null callback is passed through as is, and the listener then only updates
                // state and tracking.
                ad.setAdListener(InterstitialAdListener2(sceneName, callback))
                ForwardingLogger.instance.debug("AdService", "preload interstitial adId:$sceneName")
                ad.load()
            }
        }
        return false
    }

    fun show(activity: Activity?, sceneName: String?): Boolean {
        if (sceneName != null) {
            // Checks that an ad object exists and has loaded. A finishing activity
            // returns false without tracking anything.
            if (interstitialAds[sceneName] != null && loadedStates[sceneName] == true && activity != null) {
                if (!activity.isFinishing) {
                    interstitialAds[sceneName]?.show(activity)
                    return true
                }
            } else {
                // The error is tracked under a fixed code when the ad is missing, not yet loaded,
                // or the activity is null. A finishing activity is not tracked.
                AdTracker.trackError(sceneName, "10086", "InterstitialAd is null")
            }
        }
        return false
    }
}
