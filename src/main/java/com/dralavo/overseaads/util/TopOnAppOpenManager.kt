/*
 * Keeps one process-wide TopOn splash ad for app-open use. register hooks into the Application's
 * activity lifecycle so that the last activity to be created, started or resumed becomes the host.
 * loadAd starts a single load for a placement. showAd adds a full-width container to that
 * activity's decor view and shows the ad in it. The SDK sends its load, show, dismiss and error
 * callbacks back to this same object, which updates the adLoading, adShowing and loadTimestamp
 * state, forwards events to the registered AdStateListeners and reports analytics. register must
 * run before loadAd, and showAd only displays an ad whose load finished less than four hours
 * earlier.
 */
package com.dralavo.overseaads.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.FrameLayout

import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATNetworkConfirmInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashExListener
import com.dralavo.overseaads.R

import common.ad.api.listener.AdStateListener
import common.ad.service.log.AdLogger
import common.ad.service.report.event.AdAnalytics

import java.util.Date
import java.util.concurrent.ConcurrentHashMap

import kotlin.LazyThreadSafetyMode

class TopOnAppOpenManager : Application.ActivityLifecycleCallbacks, ATSplashExListener {

    companion object {
        /**
         * Created on the first getInstance call; SYNCHRONIZED mode makes concurrent first calls
         * share the same instance.
         */
        private val instance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TopOnAppOpenManager()
        }

        fun getInstance() = instance.value
    }

    /**
     * Wall-clock milliseconds of the last successful load. It stays 0 until then, so
     * isLoadedWithin, and with it isAdReady, is false before any load.
     */
    private var loadTimestamp: Long = 0
    /**
     * Set by loadAd and cleared only by onAdLoaded or onNoAdError; while it is true, further
     * loadAd calls return early.
     */
    private var adLoading: Boolean = false
    /**
     * True from onAdShow until onAdDismiss or reset, and it makes a second showAd fail.
     */
    private var adShowing: Boolean = false
    private var activity: Activity? = null
    private var application: Application? = null

    private var splashAd: ATSplashAd? = null

    private var splashContainer: FrameLayout? = null

    /**
     * Keyed by the listener's hashCode, so adding the same listener twice keeps one entry. Emptied
     * after dismiss and on reset.
     */
    private val listeners = ConcurrentHashMap<Int, AdStateListener>()

    private var placementId: String? = null

    fun register(application: Application?) {
        this.application = application
        application?.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Elvis binds tighter than &&, so this reads (isAdReady, or false when splashAd is null) and
     * loaded within 4 hours.
     */
    fun isAdReady(): Boolean {
        return splashAd?.isAdReady ?: false && isLoadedWithin(4)
    }

    /**
     * Whether the last load finished less than [hours] hours ago.
     */
    fun isLoadedWithin(hours: Long): Boolean {
        val date = Date()
        // Example: hours = 4 gives a limit of 4 * 3600 * 1000 = 14,400,000 ms. A load 3 h 59 min
        // ago passes; one exactly 4 h ago does not.
        return (date.time - loadTimestamp) < hours * 3600 * 1000
    }

    fun loadAd(adId: String?) {
        if (TextUtils.isEmpty(adId)) return
        placementId = adId
        // The placement is recorded for analytics even when a fresh ready ad means no new load
        // starts.
        if (isAdReady()) return

        if (application == null) return AdLogger.d("AppOpenManager", "application null")
        if (adLoading) return
        adLoading = true
        // Each load builds a new ATSplashAd that reports to this object, so the callbacks below
        // update this shared state.
        splashAd = ATSplashAd(application, adId, null, this, 5000)
        splashAd?.loadAd()
    }

    /**
     * Clears show state, host activity and listeners and asks the SDK ad to release itself;
     * splashAd stays referenced.
     */
    fun reset() {
        adShowing = false
        activity = null
        listeners.clear()
        splashAd?.onDestory()
    }

    fun showAd(listener: AdStateListener?) {
        // Already showing, no fresh ready ad, or no host activity: any of these is reported as a
        // show failure and nothing is added to the window.
        if (adShowing || !isAdReady() || activity == null) {
            AdAnalytics.reportShowFail(placementId, "10086", "SplashAd is null")
            return AdLogger.d("AppOpenManager", "Can not show ad.")
        }
        if (listener != null) listeners[listener.hashCode()] = listener
        AdLogger.d("AppOpenManager", "Will show ad.")

        // activity is non-null here because the guard above returns when it is null.
        splashContainer = FrameLayout(activity!!)
        splashContainer?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The background colour is applied only when register has supplied an application.
        application?.resources?.getColor(R.color.trans)?.let { splashContainer?.setBackgroundColor(it) }

        // The container sits on top of the activity's whole window content and the SDK renders
        // into it. onAdDismiss removes it again.
        activity?.let {
            (it.window?.decorView as ViewGroup).addView(splashContainer)
            splashAd?.show(it, this@TopOnAppOpenManager.splashContainer)
        }
    }

    /**
     * Together with onActivityStarted and onActivityResumed, this makes the most recent activity
     * the host for showAd.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        this.activity = activity
        AdLogger.d("AppOpenManager", "onActivityCreated:${this.activity}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Only the tracked activity clears the reference when it is destroyed.
        // showAd then fails until another activity starts or resumes.
        if (this.activity === activity) this.activity = null
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        this.activity = activity
        AdLogger.d("AppOpenManager", "onActivityResumed:${this.activity}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {
        this.activity = activity
        AdLogger.d("AppOpenManager", "onActivityStarted:${this.activity}")
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onAdClick(adInfo: ATAdInfo?) {

        AdAnalytics.reportClick(placementId)
    }

    override fun onAdDismiss(adInfo: ATAdInfo?, extraInfo: ATSplashAdExtraInfo?) {
        // Dropping splashAd makes isAdReady false, so another loadAd is needed before the next
        // show.
        splashAd = null
        adShowing = false
        if (listeners.size > 0) {
            for (listener in listeners.values) {
                listener.onAdDismissed()
            }
        }
        listeners.clear()
        // The container is removed from the view it was added to.
        (splashContainer?.parent as? ViewGroup)?.removeView(splashContainer)
        splashContainer = null
    }

    override fun onAdLoadTimeout() {
        AdLogger.info("AppOpenManager", "SplashAd LoadTimeout")
    }

    override fun onAdLoaded(isTimeout: Boolean) {
        // Clearing the flag lets later loadAd calls proceed, and the timestamp starts the
        // four-hour freshness window used by isAdReady.
        adLoading = false
        val date = Date()
        loadTimestamp = date.time
        AdAnalytics.reportLoaded(placementId)
    }

    override fun onAdShow(adInfo: ATAdInfo?) {
        adShowing = true
        if (listeners.size > 0) {
            for (listener in listeners.values) {
                listener.onAdShown()
            }
        }

        AdAnalytics.reportShow(placementId)
    }

    override fun onDeeplinkCallback(adInfo: ATAdInfo?, isSuccess: Boolean) {
    }

    override fun onDownloadConfirm(context: Context?, adInfo: ATAdInfo?, networkConfirmInfo: ATNetworkConfirmInfo?) {
    }

    override fun onNoAdError(adError: AdError?) {
        // Clearing the flag lets loadAd try again. Listeners hear the failure only when the error
        // carries full error info.
        adLoading = false
        if (listeners.size > 0) {
            for (listener in listeners.values) {
                adError?.fullErrorInfo?.let { listener.onAdFailed(adError.code, it) }
            }
        }
        adError?.code?.let { code -> AdAnalytics.reportLoadFail(placementId, code, adError.fullErrorInfo) }
    }
}
