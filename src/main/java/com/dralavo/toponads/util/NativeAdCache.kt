/*
 * Requests native ads through the ATNative SDK and caches them under their ad source id in two
 * maps: readyAds keeps the latest ad per source, and pendingAds keeps a list of ads not yet shown.
 * The load callback in loadAd feeds both maps through putReadyAd and addPendingAd. getAd and hasAd
 * read readyAds, and pollPendingAd removes an ad from pendingAds. Lookups that miss fall back to a
 * random ad from any source.
 */
package com.dralavo.toponads.util

import app.context.ContextProviderHolder
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.NativeAd
import kotlin.jvm.internal.Ref
import app.ads.tracker.AdTracker
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * 原生广告
 */
object NativeAdCache {

    /**
     * key: adsourceId , value: NativeAd
     */
    private val readyAds = ConcurrentHashMap<String, NativeAd>()

    /**
     * 未展示完的广告
     * key: adsourceId , value: NativeAd
     */
    private val pendingAds = ConcurrentHashMap<String, ArrayList<NativeAd>>()

    /**
     * 925 加载成功, -925 加载失败
     */
    private var statusCodes = HashMap<String, Int>()

    /**
     * Picks a random ad from the list for adId, or from a random other list when that one is
     * missing or empty. It removes that ad and stores the list back under adId, even if the list
     * came from another key.
     */
    fun pollPendingAd(adId: String): NativeAd? {
        var ads: ArrayList<NativeAd>? = pendingAds[adId]
        if (null == ads || ads.isEmpty()) {
            // 找不到对应广告时找随机的
            if (pendingAds.values.isNotEmpty()) {
                ads = pendingAds.values.random()
            }
        }

        if (null != ads && ads.isNotEmpty()) {
            ContextProviderHolder.getSink()?.info("AdsCacheManager", "随机选择一个待展示的，adId $adId")
            val ad = ads.random()
            ads.removeAll { it == ad }
            pendingAds[adId] = ads
            return ad
        }

        return null
    }

    private fun randomReadyAd(): NativeAd? {
        return if (readyAds.values.isNotEmpty()) {
            readyAds.values.random()
        } else null
    }

    fun getAd(adId: String?): NativeAd? {
        return readyAds[adId] ?: randomReadyAd()
    }

    fun hasAd(adId: String?): Boolean {
        // True whenever readyAds holds any ad, so an unmatched or null adId does not make it
        // false.
        return adId?.run { readyAds[adId] != null } == true || readyAds.size > 0
    }

    fun loadAd(adId: String) {
        ContextProviderHolder.getContext()?.run {
            AdTracker.trackRequest(adId)
            // The holder lets the listener reach the ATNative instance, which is assigned only
            // after the listener has been built.
            val nativeAd: Ref.ObjectRef<ATNative> = Ref.ObjectRef()
            nativeAd.element =
                ATNative(this, adId, object : ATNativeNetworkListener {
                    override fun onNativeAdLoaded() {
                        val mNativeAd = nativeAd.element?.nativeAd
                        mNativeAd?.run {
                            // Ads without a source id are not cached, yet the load is still
                            // tracked.
                            val sourceId: String? = adInfo?.adsourceId
                            sourceId?.also {
                                putReadyAd(it, mNativeAd)
                                addPendingAd(it, mNativeAd)
                            }
                        }

                        AdTracker.trackLoaded(adId)
                        mNativeAd?.run { setStatus(adId, 925) }
                    }

                    override fun onNativeAdLoadFail(adError: AdError?) {
                        ContextProviderHolder.getSink()
                            ?.info("AdsCacheManager", "onAdFailedToLoad adId = $adId, errorCode:10086")
                        setStatus(adId, -925)

                        adError?.run {
                            code?.let {
                                AdTracker.trackLoadFail(adId, it, fullErrorInfo)
                            }
                        }
                    }

                })
            // At a density of 2.0, 100 dp gives 200 px.
            val height: Int = dpToPx(100f)
            nativeAd.element!!.setLocalExtra(
                HashMap<String, Any>().apply {
                    put("key_width", -2)
                    put("key_height", height)
                })
            nativeAd.element!!.makeAdRequest()
        }
    }

    fun putReadyAd(adId: String, nativeAd: NativeAd) {
        // A replaced ad is destroyed and dropped from every pending list, so neither map keeps it.
        readyAds[adId]?.let { old ->
            old.destory()
            pendingAds.values.forEach { it.remove(old) }
        }
        readyAds[adId] = nativeAd
    }

    fun addPendingAd(adId: String, nativeAd: NativeAd) {
        val ads: ArrayList<NativeAd>? = pendingAds[adId]
        // Earlier copies of the same ad are removed, so it appears in the list only once.
        val cache: ArrayList<NativeAd> =
            if (ads.isNullOrEmpty()) arrayListOf() else ads.removeAll { nativeAd == it }
                .let {
                    ads
                }
        cache.add(nativeAd)
        pendingAds[adId] = cache
    }

    fun setStatus(adId: String, status: Int) {
        statusCodes[adId] = status
    }

}
