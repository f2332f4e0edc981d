package com.dralavo.toponads.util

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
import app.player.PlayerListener
import quadalin.ForwardingLogger
import app.ads.tracker.AdTracker
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode

class TopOnAppOpenManager : Application.ActivityLifecycleCallbacks,
    ATSplashExListener {

    companion object {

        val instance: TopOnAppOpenManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TopOnAppOpenManager()
        }

    }

    private val listeners = ConcurrentHashMap<Int, PlayerListener>()

    private var application: Application? = null
    private var currentActivity: Activity? = null

    /** Max age of an App Open ad in hours.  */
    private val timeoutHour: Long = 4

    /** True if an App Open ad is currently loading.  */
    private var isLoading = false

    /** True if an App Open ad is currently showing.  */
    private var isAdShowing: Boolean = false

    /**
     * Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
     */
    private var loadTimeMillis: Long = 0

    private var splashAd: ATSplashAd? = null

    private var placementId: String? = null

    private var adContainer: FrameLayout? = null

    /**
     * Est-ce que cette publicité sera disponible
     */
    fun isAdAvailable(): Boolean {
        // Equivalent to splashAd != null && splashAd.isAdReady && fresh, because (a && !b).not()
        // is !a || b.
        return (splashAd != null && !splashAd!!.isAdReady).not() && splashAd != null
                && isAdFresh(timeoutHour)
    }

    /** Utiliser le code de placement pour demander une publicité */
    fun loadAd(placementId: String?) {
        if (TextUtils.isEmpty(placementId)) {
            return
        }
        // Stored before the early returns, so later tracking calls use the newest placement id
        // even when no new request is made.
        this.placementId = placementId
        if (isAdAvailable()) {
            return
        }

        if (application == null) {
            ForwardingLogger.debug("AppOpenManager", "application null")
            return
        }

        if (isLoading) {
            return
        }

        // The last argument is the fetch timeout of 5000 ms. Results come back through this
        // object's callbacks.
        isLoading = true
        splashAd =
            ATSplashAd(application, placementId, null, this@TopOnAppOpenManager, 5000)
        splashAd?.loadAd()
    }

    /** Détruire les publicités qui n'ont pas besoin d'être affichées */
    fun destroy() {
        isAdShowing = false
        currentActivity = null
        listeners.clear()
        splashAd?.onDestory()
    }

    /**
     * L'objet de l'application à la portée globale
     */
    fun init(application: Application?) {
        this.application = application
        // Calling init more than once registers these callbacks again.
        application?.registerActivityLifecycleCallbacks(this@TopOnAppOpenManager)
    }

    /**
     * @param listener Obtenir une sonnerie de rappel lorsque l'annonce se ferme
     */
    fun showAd(listener: PlayerListener?) {
        val activity = currentActivity
        if (isAdShowing || !isAdAvailable() || activity == null) {
            // Every failed show reason is reported with the same code and message.
            AdTracker.trackShowFail(placementId, "10086", "SplashAd is null")
            ForwardingLogger.debug("AppOpenManager", "Can not show ad.")
        } else {
            // Keyed by hashCode, so the same listener registered twice keeps one entry.
            // Entries are cleared when the ad is dismissed, and by destroy().
            listener?.let { listeners[it.hashCode()] = it }
            ForwardingLogger.debug("AppOpenManager", "Will show ad.")

            val parent = FrameLayout(activity).apply {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                layoutParams = ViewGroup.LayoutParams(-1, -2)
            }

            this.adContainer = parent
            application?.resources?.getColor(R.color.trans)?.let { color ->
                parent.setBackgroundColor(color)
            }
            currentActivity?.let {
                (it.window?.decorView as ViewGroup).addView(parent)
                splashAd?.show(it, parent)
            }
        }
    }

    /** Vérification de l'expiration d'une publicité */
    private fun isAdFresh(hour: Long): Boolean {
        val dateDifference: Long = Date().time - loadTimeMillis
        // With timeoutHour 4 the limit is 4 * 3600000 = 14,400,000 ms. While loadTimeMillis is
        // still 0 the age is huge, so no ad counts as fresh before onAdLoaded.
        return dateDifference < hour * 3600000
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
        ForwardingLogger.debug("AppOpenManager", "onActivityCreated:$currentActivity")
    }

    /** L'activité doit être détruite. */
    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only for the tracked activity, so showAd then fails until another activity is
        // created, started or resumed.
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        ForwardingLogger.debug("AppOpenManager", "onActivityResumed:$currentActivity")
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        ForwardingLogger.debug("AppOpenManager", "onActivityStarted:$currentActivity")
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    // TopOn API callbacks
    // ------------------------------------------------------------------------------

    override fun onDeeplinkCallback(atAdInfo: ATAdInfo?, isSuccess: Boolean) {
    }

    override fun onDownloadConfirm(
        context: Context?,
        atAdInfo: ATAdInfo?,
        onNetworkConfirmInfo: ATNetworkConfirmInfo?,
    ) {
    }

    /** Lorsqu'une publicité est cliquée */
    override fun onAdClick(atAdInfo: ATAdInfo?) {
        AdTracker.trackClick(placementId)
    }

    /** Lorsqu'une publicité est fermée */
    override fun onAdDismiss(atAdInfo: ATAdInfo?, atSplashAdExtraInfo: ATSplashAdExtraInfo?) {
        // Fin de la publicité
        splashAd = null

        // Défini comme non encore affiché
        isAdShowing = false

        if (listeners.size > 0) {
            for (listener in listeners.values) {
                listener.onComplete()
            }
        }
        listeners.clear()

        adContainer?.apply {
            // Removal goes through the view the container was added to.
            (parent as? ViewGroup)?.removeView(this)
        }
        adContainer = null
    }

    /** Lorsqu'une publicité est chargée */
    override fun onAdLoaded(isTimeout: Boolean) {
        isLoading = false
        // Starts the freshness window checked by isAdFresh.
        loadTimeMillis = Date().time
        AdTracker.trackLoaded(placementId)
    }

    /** Lorsqu'un délai d'attente se produit lors du chargement d'une publicité */
    override fun onAdLoadTimeout() {
        ForwardingLogger.info("AppOpenManager", "SplashAd LoadTimeout")
    }

    /** Lorsqu'une publicité est montrée */
    override fun onAdShow(atAdInfo: ATAdInfo?) {
        // While true, showAd refuses to show until onAdDismiss resets it.
        isAdShowing = true
        if (listeners.size > 0) {
            for (listener in listeners.values) {
                listener.onReady()
            }
        }
        AdTracker.trackShow(placementId, atAdInfo?.extInfoMap)
    }

    override fun onNoAdError(adError: AdError?) {
        isLoading = false
        if (listeners.size > 0) {
            for (listener in listeners.values) {
                // Listeners hear about the error only when fullErrorInfo is non-null. Tracking
                // below needs a non-null code instead.
                adError?.fullErrorInfo?.let { error ->
                    listener.onEvent(adError.code, error)
                }
            }
        }
        adError?.run {
            code?.let {
                AdTracker.trackLoadFail(placementId, it, fullErrorInfo)
            }
        }
    }

}
