/*
 * Declares the Google Play ad service: factories returning an AdView2 for each native or banner
 * format, splash interstitial loading and showing, and native ad preloading with availability
 * checks.
 */
package com.dralavo.overseaads.service

import android.content.Context

import com.common.ads.core.view.AdView2

import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
interface GpAdService {
    fun createBannerAdLoader(): AdView2
    fun createDialogNativeUnifiedAdLoader(): AdView2
    fun createFlowNativeUnifiedViewLoader(): AdView2
    fun createNativeBannerUnifiedAdLoader(): AdView2
    fun createVideoFlowNativeUnifiedAdLoader(): AdView2

    fun isSplashAdLoaded(): Boolean
    fun loadSplashInterstitialAd(context: Context, adId: String)
    fun showSplashInterstitialAd()
    fun preLoadGpNative(adId: String)
    fun isGpNativeAdsAvailable(adId: String?): Boolean
}
