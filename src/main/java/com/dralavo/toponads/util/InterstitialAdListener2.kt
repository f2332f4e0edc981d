/*
 * Receives the SDK's interstitial events for one scene and keeps InterstitialAdManager's shared
 * interstitialAds and loadedStates maps in step with them. It also forwards events to the optional
 * DownloadCallback and reports them to AdTracker. Most handlers do nothing when sceneName is null;
 * the deeplink, download-confirm and video-start handlers only log. Close, load failure, video end
 * and video error all reset the scene to unloaded and drop its ad object, so the next preload
 * builds a new ATInterstitial instead of reusing a spent one.
 */
package com.dralavo.toponads.util

import android.content.Context
import android.util.Log
import app.webbridge.DownloadCallback
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATNetworkConfirmInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitialExListener
import app.ads.tracker.AdTracker
import quadalin.ForwardingLogger

/**
 * Maps ad events onto DownloadCallback methods: loaded to onAdLoaded, shown to
 * onAdOpened, closed to onClosed, load failure to onAdLoadFailed, and video error to
 * onOpenFailed.
 */
class InterstitialAdListener2(private val sceneName: String?, private val callback:DownloadCallback?):ATInterstitialExListener {

    override fun onDeeplinkCallback(adInfo: ATAdInfo, isSuccess: Boolean) {
        Log.i("InterstitialAdManager", "onDeeplinkCallback:$adInfo--status:$isSuccess")
    }

    override fun onDownloadConfirm(context: Context?, adInfo: ATAdInfo?, networkConfirmInfo: ATNetworkConfirmInfo?) {
        Log.i("InterstitialAdManager", "onDeeplinkCallback:$adInfo--network:$networkConfirmInfo")
    }

    /**
     * Sent when the user clicks the Interstitial ad.
     */
    public override fun onInterstitialAdClicked(entity: ATAdInfo) {
        // A click is only logged and tracked; no DownloadCallback method is called for it.
        if (sceneName != null) {
            Log.i("InterstitialAdManager", "onInterstitialAdClicked:\n" + entity.toString())
            AdTracker.trackClick(sceneName)
        }
    }

    /**
     * Sent when the user closes the Interstitial ad.
     */
    public override fun onInterstitialAdClose(entity: ATAdInfo) {
        if (sceneName != null) {
            // Clearing both map entries makes isLoaded and show treat the scene as empty, and
            // makes preload take its create-and-load branch next time.
            InterstitialAdManager.loadedStates[sceneName] = false
            InterstitialAdManager.interstitialAds[sceneName] = null
            callback?.onClosed(sceneName)
            Log.i("InterstitialAdManager", "onInterstitialAdClose:\n" + entity.toString())
        }
    }

    /**
     * Sent when the Interstitial ad fails to be loaded.
     */
    public override fun onInterstitialAdLoadFail(adError: AdError) {
        if (sceneName != null) {
            InterstitialAdManager.loadedStates[sceneName] = false
            InterstitialAdManager.interstitialAds[sceneName] = null
            // The callback hears the failure before AdTracker records it, with the same code and
            // full error text.
            callback?.onAdLoadFailed(sceneName, adError.code, adError.fullErrorInfo)
            AdTracker.trackLoadFail(sceneName, adError.code, adError.fullErrorInfo)
            Log.i("InterstitialAdManager", """onInterstitialAdLoadFail:${adError.fullErrorInfo}""".trimIndent())
        }
    }

    /**
     * Sent when the Interstitial ad is loaded.
     */
    public override fun onInterstitialAdLoaded() {
        if (sceneName != null) {
            // Only the flag changes here, because preload stored the ad object in interstitialAds
            // before calling load().
            InterstitialAdManager.loadedStates[sceneName] = true
            callback?.onAdLoaded(sceneName)
            AdTracker.trackLoaded(sceneName)
            Log.i("InterstitialAdManager", "onInterstitialAdLoaded")
        }
    }

    /**
     * Sent when the Interstitial ad begins to show.
     */
    public override fun onInterstitialAdShow(entity: ATAdInfo) {
        if (sceneName != null) {
            // Showing leaves the scene marked loaded; the flag is cleared later by close, video
            // end or video error.
            callback?.onAdOpened(sceneName)
            AdTracker.trackShow(sceneName, entity.extInfoMap)
            ForwardingLogger.instance.info("InterstitialAdManager", "onInterstitialAdShow:\n" + entity.toString())
        }
    }

    public override fun onInterstitialAdVideoEnd(entity: ATAdInfo) {
        if (sceneName != null) {
            Log.i("InterstitialAdManager", "onInterstitialAdVideoEnd:\n" + entity.toString())
            // Video end resets state without any callback, and a later close still sends onClosed
            // to the callback.
            InterstitialAdManager.loadedStates[sceneName] = false
            InterstitialAdManager.interstitialAds[sceneName] = null
        }
    }

    /**
     * Sent when the video was broken.
     */
    public override fun onInterstitialAdVideoError(adError: AdError) {
        if (sceneName != null) {
            // When the error has no code, onOpenFailed and trackError are skipped, but the state
            // reset below still runs. onOpenFailed takes the error text first and the code second.
            adError.code?.let {
                callback?.onOpenFailed(adError.fullErrorInfo, it)
                AdTracker.trackError(sceneName, it, adError.fullErrorInfo)
            }
            InterstitialAdManager.loadedStates[sceneName] = false
            InterstitialAdManager.interstitialAds[sceneName] = null
            Log.i("InterstitialAdManager", """onInterstitialAdVideoError:${adError.fullErrorInfo}""".trimIndent())
        }
    }

    /**
     * Only logs, and does so even when sceneName is null.
     */
    public override fun onInterstitialAdVideoStart(entity: ATAdInfo) {
        Log.i("InterstitialAdManager", "onInterstitialAdVideoStart:\n" + entity.toString())
    }
}
