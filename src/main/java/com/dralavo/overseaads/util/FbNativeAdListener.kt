/*
 * Preload listener for one Facebook native ad that caches the ad under adId with status 925 on
 * load, and records -925 on error; nativeAd and adId must be set before the SDK calls back.
 */
package com.dralavo.overseaads.util

import ads.FbNativeAdListener as BaseFbNativeAdListener
import app.ads.bridge.LogBridge
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd

class FbNativeAdListener : BaseFbNativeAdListener() {
    lateinit var nativeAd: NativeAd
    lateinit var adId: String

    override fun onAdLoaded(ad: Ad?) {
        super.onAdLoaded(ad)
        LogBridge.log("FbNativeAdListener", "preload onAdLoaded---ad--${ad?.placementId}")
        // Ignores load callbacks for any ad other than the one this listener was given.
        if (nativeAd != ad) return
        if (nativeAd.isAdInvalidated) return
        FbAdsCacheManager.putAd(adId,nativeAd)
        FbAdsCacheManager.setLoadStatus(adId,925)
    }

    override fun onError(ad: Ad?, e: AdError?) {
        super.onError(ad, e)
        FbAdsCacheManager.setLoadStatus(adId,-925)
        LogBridge.log("FbNativeAdListener", "preload onError---ad--${ad?.placementId}---errorMSg---${e?.errorMessage}")
    }
}
