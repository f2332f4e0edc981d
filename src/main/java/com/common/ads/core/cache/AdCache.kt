package com.common.ads.core.cache

import com.google.android.gms.ads.formats.UnifiedNativeAd
import java.util.concurrent.ConcurrentHashMap

/**
 * The AdMob native ads per ad unit id: the latest loaded ad ("cached" or "current"), the ads loaded
 * while their view was off screen ("pending", shown first on the next load), and the last load
 * result (925 loaded, -925 failed).
 */
object AdCache {
    private val cached = ConcurrentHashMap<String, UnifiedNativeAd>()
    private val pending = ConcurrentHashMap<String, UnifiedNativeAd>()
    private val loadState = ConcurrentHashMap<String, Int>()

    fun getCachedAd(adId: String?): UnifiedNativeAd? = adId?.let { cached[it] }

    fun putCachedAd(adId: String, ad: UnifiedNativeAd) {
        cached[adId] = ad
    }

    fun getCurrentAd(adId: String?): UnifiedNativeAd? = getCachedAd(adId)

    fun putCurrentAd(adId: String, ad: UnifiedNativeAd) = putCachedAd(adId, ad)

    /** Hands out the pending ad of adId once. */
    fun getPendingAd(adId: String?): UnifiedNativeAd? = adId?.let { pending.remove(it) }

    fun putPendingAd(adId: String, ad: UnifiedNativeAd) {
        pending[adId] = ad
    }

    fun reportLoadResult(adId: String, result: Int) {
        loadState[adId] = result
    }

    fun updateLoadState(adId: String, result: Int) = reportLoadResult(adId, result)

    /** A fresh request is needed unless the last load of adId succeeded. */
    fun needsReload(adId: String): Boolean = loadState[adId] != 925
}
