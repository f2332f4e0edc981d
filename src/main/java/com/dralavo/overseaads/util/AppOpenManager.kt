/*
 * Holds at most one AdMob app-open ad and shows it over whichever activity last reported being
 * created, started or resumed. setApplication comes first: it supplies the context that fetchAd
 * loads with and registers the lifecycle callbacks that track the current activity.
 * setPlayerListener shows the held ad and reports the outcome to the listener and AdTracker. An ad
 * that is dismissed or fails to show is dropped, so the next fetchAd loads a new one.
 */
package com.dralavo.overseaads.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.ads.bridge.LogBridge
import app.ads.tracker.AdTracker
import app.player.PlayerListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

/**
 * The AdMob app-open ad: fetchAd loads one ad, setPlayerListener shows a loaded, fresh (under 4 h)
 * ad over the current activity and reports shown (onReady), closed (onComplete) or failed (onEvent).
 */
class AppOpenManager private constructor() : Application.ActivityLifecycleCallbacks {

    companion object {
        private val manager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppOpenManager() }

        @JvmStatic
        fun getInstance(): AppOpenManager = manager
    }

    private var application: Application? = null
    private var currentActivity: Activity? = null
    private var appOpenAd: AppOpenAd? = null
    private var adId: String? = null
    private var isLoading = false
    /**
     * Wall-clock time of the last successful load, used by the freshness check.
     */
    private var loadTimeMillis: Long = 0

    var isShowingAppOpenAd = false
        private set

    fun setApplication(application: Application) {
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * An ad stays fresh for 4 * 3,600,000 = 14,400,000 ms after loading. One loaded 3 h 59 min ago
     * still counts, one loaded 4 h ago does not.
     */
    fun isAdAvailable(): Boolean = appOpenAd != null && Date().time - loadTimeMillis < 4 * 3600000L

    fun fetchAd(adId: String) {
        this.adId = adId
        val context = application ?: return
        // Prevents parallel loads and prevents replacing an ad that is still fresh.
        if (isLoading || isAdAvailable()) return
        isLoading = true
        AppOpenAd.load(context, adId, AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    isLoading = false
                    appOpenAd = ad
                    loadTimeMillis = Date().time
                    AdTracker.trackLoaded(adId)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    isLoading = false
                    AdTracker.trackLoadFail(adId, error.code.toString(), error.message)
                }
            })
    }

    fun setPlayerListener(listener: PlayerListener?) {
        val activity = currentActivity
        val ad = appOpenAd
        // Showing is refused while an app-open ad is on screen, when the held ad is missing or
        // stale, or when no activity is current. In these cases the listener gets onEvent instead
        // of onReady.
        if (isShowingAppOpenAd || !isAdAvailable() || ad == null || activity == null) {
            AdTracker.trackShowFail(adId, "10086", "AppOpenAd is null")
            LogBridge.debug("AppOpenManager", "Can not show ad.")
            listener?.onEvent("10086", "AppOpenAd is null")
            return
        }
        // The callback is set before show because AdMob reports the show's outcome through it.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                isShowingAppOpenAd = true
                listener?.onReady()
                AdTracker.trackShow(adId)
            }

            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                isShowingAppOpenAd = false
                listener?.onComplete()
            }

            // The ad is discarded so that a later fetchAd can load a replacement.
            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                appOpenAd = null
                listener?.onEvent(adError?.code?.toString(), adError?.message ?: "")
            }
        }
        ad.show(activity)
    }

    fun release() {
        appOpenAd = null
        isShowingAppOpenAd = false
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Clears the reference only when the destroyed activity is the current one, so destroying
        // an older activity keeps the newer one.
        if (currentActivity == activity) currentActivity = null
    }
}
