/*
 * Loads Google native ads through AdLoader and keeps them in two process-wide maps: the latest ad
 * per ad id, and per-id lists of ads waiting to be shown. Each successful load replaces the id's
 * current ad, destroying the old one, and queues the new ad for showing; readers then take ads
 * with getPendingShowAd, getAd or getAdOrRandom, falling back to other ids' ads when the requested
 * id has none. Per-id status codes record the last load outcome.
 */
package com.dralavo.overseaads.util

import ads.GoogleAdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MediaAspectRatio
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import app.context.ContextProviderHolder
import app.ads.tracker.AdTracker
import java.util.concurrent.ConcurrentHashMap

object NativeAdCache {

    private val adCache = ConcurrentHashMap<String, NativeAd>()
    private val pendingShowAds = ConcurrentHashMap<String, ArrayList<NativeAd>>()
    private var loadStatus = HashMap<String, Int>()

    fun getAd(adId: String): NativeAd? {
        return adCache[adId]
    }

    fun getPendingShowAd(adId: String): NativeAd? {
        var nativeAds = pendingShowAds[adId]
        // Fallback picks a random id's list, which may be empty, so null can be returned while
        // other ids still hold ads; otherwise the chosen list is also stored under adId, e.g.
        // asking for "a" when only "b" has [x] returns x and leaves both ids mapped to the same,
        // now empty, list.
        if ((nativeAds == null || nativeAds.isEmpty()) && pendingShowAds.values.isNotEmpty())
            nativeAds = pendingShowAds.values.random()
        if (nativeAds != null && nativeAds.isNotEmpty()) {
            ContextProviderHolder.getSink()?.info("AdsCacheManager", "随机选择一个待展示的，adId $adId")
            val choseAd = nativeAds.random()
            nativeAds.removeAll { it == choseAd }
            NativeAdCache.pendingShowAds[adId] = nativeAds
            return choseAd
        }
        return null
    }

    fun getRandomAd(): NativeAd? {
        return if (adCache.values.isNotEmpty())
            adCache.values.random()
        else
            null
    }

    fun getAdOrRandom(adId: String): NativeAd? {
        return adCache[adId]
            ?: getRandomAd()
    }

    /**
     * 是否有可用的广告，指定的 id，或其它 id 的广告都可以
     */
    fun hasAd(adId: String?): Boolean {
        // Returns true whenever any id has a cached ad, so the adId check only short-circuits the
        // same result; a null adId counts as no preference.
        return if (adId != null && adCache[adId] != null)
            true
        else
            adCache.size > 0
    }

    /**
     * 指定的 adId 是否没有可显示的广告
     */
    fun isPendingEmpty(adId: String): Boolean {
        return pendingShowAds[adId] == null || pendingShowAds[adId]?.isEmpty() == true
    }

    fun loadAd(adId: String) {
        // Without a context the load is skipped and not tracked.
        ContextProviderHolder.getContext() ?: return
        AdTracker.trackLoadStart(adId)
        AdLoader.Builder(ContextProviderHolder.getContext()!!, adId)
            .withAdListener(NativeAdLoadListener(adId))
            .forNativeAd { unifiedNativeAd: NativeAd ->
                onNativeAdLoaded(adId, unifiedNativeAd)
            }
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setMediaAspectRatio(MediaAspectRatio.LANDSCAPE)
                    .build()
            )
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    private fun onNativeAdLoaded(adId: String, unifiedNativeAd: NativeAd) {
        ContextProviderHolder.getSink()?.info("AdsCacheManager", "forUnifiedNativeAd adId = $adId")
        // The old ad is removed from the pending list before putAd destroys it; once putAd runs,
        // getAd returns the new ad and the old one could no longer be found to remove.
        getAd(adId)?.let { oldAd -> pendingShowAds[adId]?.removeAll { it == oldAd } }
        putAd(adId, unifiedNativeAd)
        putPendingShowAd(adId, unifiedNativeAd)
        ContextProviderHolder.getSink()?.info("AdsCacheManager", "put adId = $adId")
        setLoadStatus(adId, 925)
        AdTracker.trackLoaded(adId)
    }

    fun putAd(adId: String, nativeAd: NativeAd) {
        getAd(adId)?.destroy()
        adCache[adId] = nativeAd
    }

    fun putPendingShowAd(adId: String, nativeAd: NativeAd) {
        var nativeAds = pendingShowAds[adId]
        if (nativeAds == null || nativeAds.isEmpty()) {
            nativeAds = ArrayList()
        } else {
            nativeAds.removeAll { it == nativeAd }
        }
        nativeAds.add(nativeAd)
        pendingShowAds[adId] = nativeAds
    }

    fun setLoadStatus(adId: String, code: Int) {
        loadStatus[adId] = code
    }

    private class NativeAdLoadListener(adId: String) : GoogleAdListener(adId) {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            ContextProviderHolder.getSink()?.info(
                "AdsCacheManager",
                "onAdFailedToLoad adId = $adId, errorCode:${loadAdError.code}"
            )
            setLoadStatus(adId!!, -925)
        }
    }
}
