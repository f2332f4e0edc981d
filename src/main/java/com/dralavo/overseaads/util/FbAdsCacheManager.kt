/*
 * Holds preloaded Facebook native ads in two process-wide maps: one current ad per ad id, and
 * per-id lists of ads waiting to be shown. Loaders store ads with putAd and putPendingShowAd, and
 * readers take them with getAdOrRandom or getPendingShowAd, both of which fall back to another
 * id's ad when the requested id has none.
 */
package com.dralavo.overseaads.util

import app.ads.bridge.LogBridge
import com.facebook.ads.NativeAd
import app.context.ContextProviderHolder
import java.util.concurrent.ConcurrentHashMap

object FbAdsCacheManager {
    /**
     * 广告缓存Map
     */
    private val adCache = ConcurrentHashMap<String, NativeAd>()

    /**
     * 广告待展示缓存Map
     */
    val pendingShowAds = ConcurrentHashMap<String, ArrayList<NativeAd>>()

    private var loadStatus = HashMap<String,Int>()

    /**
     * Drops ads the SDK reports as invalidated from the current-ad map only; pending lists are not
     * checked here.
     */
    fun removeInvalidAds() {
        val iterator = adCache.iterator()
        while (iterator.hasNext()) {
            val ad = iterator.next()
            if (ad.value.isAdInvalidated) {
                iterator.remove()
            }
        }
    }

    /**
     * 获取当前广告id指定的或其他可以用的的广告
     */
    fun getPendingShowAd(adId: String): NativeAd? {
        LogBridge.log("FbAdsCacheManager","getPendingShowAd----adId:${adId}")
        var nativeAds = pendingShowAds[adId]
        // When this id has no ads, a random id's list is used instead; that list may itself be
        // empty, and then null is returned.
        if ((nativeAds == null || nativeAds.isEmpty()) && pendingShowAds.values.isNotEmpty())
            nativeAds = pendingShowAds.values.random()
        nativeAds?.let { ads ->
            if (ads.isNotEmpty()) {
                ContextProviderHolder.getSink()?.info("FbAdsCacheManager", "随机选择一个待展示的，adId $adId")
                val choseAd = ads.random()
                val iterator = ads.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (next == choseAd) {
                        iterator.remove()
                    }
                }
                // Stores the list under the requested id, so in the fallback case the same list
                // object ends up held under both ids.
                pendingShowAds[adId] = ads
                return choseAd
            }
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
        removeInvalidAds()
        return (adCache[adId]
            ?: getRandomAd()).also {
            LogBridge.log("FbAdsCacheManager", "random---$it")
        }
    }

    fun putAd(adId: String, nativeAd: NativeAd) {
        // Destroys the ad being replaced under the same id before storing the new one.
        adCache[adId]?.destroy()
        adCache[adId] = nativeAd
    }

    fun putPendingShowAd(adId: String, nativeAd: NativeAd) {
        LogBridge.log("FbAdsCacheManager","putPendingShowAd----adId:${adId}---nativeAd:${nativeAd}")
        var nativeAds = pendingShowAds[adId]
        // Removing any equal entry first keeps each ad at most once per list and moves a re-added
        // ad to the end.
        if (nativeAds == null || nativeAds.isEmpty()) {
            nativeAds = ArrayList()
        }else{
            val iterator = nativeAds.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next == nativeAd) {
                    iterator.remove()
                }
            }
        }
        nativeAds.add(nativeAd)
        pendingShowAds[adId] = nativeAds
    }

    fun setLoadStatus(adId: String, code: Int) {
        loadStatus[adId] = code
    }
}
