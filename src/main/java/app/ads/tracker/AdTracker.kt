/*
 * Turns each ad lifecycle step into one of seven event names and passes it through report, with
 * the ad id and a parameter map. The many public names are aliases that fold onto those seven
 * events. Failure events carry the code and message as strings; the other events carry an empty
 * map or the caller's extra map.
 */
package app.ads.tracker

import app.context.ContextProviderHolder

/**
 * Records ad events (request, loaded, load failure, error, impression, show failure, click) with
 * the ad id and sends them to the AdSource of the ad service's ContextProvider.
 */
object AdTracker {
    /**
     * The safe call drops the event silently while the holder has no config.
     */
    private fun report(event: String, adId: String?, params: Map<String, Any?>) {
        ContextProviderHolder.getConfig()?.onAdEvent(event, adId, params)
    }

    /**
     * Failure details travel as a two-entry map, and callers turn the code into text first, so
     * code 3 arrives as "3" and a null code stays null.
     */
    private fun fail(event: String, adId: String?, code: String?, msg: String?) =
        report(event, adId, mapOf("code" to code, "msg" to msg))

    /**
     * Every request and load-start alias below ends here, so trackLoad reports ad_request, not
     * ad_loaded.
     */
    @JvmStatic fun track(adId: String?) = report("ad_request", adId, emptyMap())
    @JvmStatic fun trackRequest(adId: String?) = track(adId)
    @JvmStatic fun trackLoad(adId: String?) = track(adId)
    @JvmStatic fun trackLoadStart(adId: String?) = track(adId)
    @JvmStatic fun onLoadRequest(adId: String?) = track(adId)

    @JvmStatic fun trackLoaded(adId: String?) = report("ad_loaded", adId, emptyMap())
    @JvmStatic fun trackLoadSuccess(adId: String?) = trackLoaded(adId)
    @JvmStatic fun onLoaded(adId: String?) = trackLoaded(adId)

    @JvmStatic fun trackLoadFail(adId: String?, code: Any?, msg: String?) = fail("ad_load_fail", adId, code?.toString(), msg)
    @JvmStatic fun trackLoadFailed(adId: String?, code: Any?, msg: String?) = trackLoadFail(adId, code, msg)
    @JvmStatic fun trackLoadError(adId: String?, code: Any?, msg: String?) = trackLoadFail(adId, code, msg)
    @JvmStatic fun onLoadFail(adId: String?, code: Any?, msg: String?) = trackLoadFail(adId, code, msg)

    @JvmStatic fun trackError(adId: String?, code: Any?, msg: String?) = fail("ad_error", adId, code?.toString(), msg)
    @JvmStatic fun reportError(adId: String?, code: Any?, msg: String?) = trackError(adId, code, msg)

    @JvmStatic @JvmOverloads
    fun trackImpression(adId: String?, extra: Map<String, Any?>? = null) = report("ad_impression", adId, extra ?: emptyMap())
    @JvmStatic @JvmOverloads
    fun trackShow(adId: String?, extra: Map<String, Any?>? = null) = trackImpression(adId, extra)
    @JvmStatic fun trackShown(adId: String?) = trackImpression(adId)
    @JvmStatic fun onImpression(adId: String?, extra: Map<String, Any?>?) = trackImpression(adId, extra)

    @JvmStatic fun trackShowFail(adId: String?, code: Any?, msg: String?) = fail("ad_show_fail", adId, code?.toString(), msg)
    @JvmStatic fun trackShowFailed(adId: String?, code: Any?, msg: String?) = trackShowFail(adId, code, msg)

    @JvmStatic fun trackClick(adId: String?) = report("ad_click", adId, emptyMap())
    @JvmStatic fun onClick(adId: String?) = trackClick(adId)
}
