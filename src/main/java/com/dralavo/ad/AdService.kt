package com.dralavo.ad

import ads.AdBannerView
import app.context.ContextProvider
import app.permission.PermissionRequester
import app.player.PlayerController
import app.webbridge.DownloadBridge

/**
 * The app's ad service: starts the ad SDK and hands out the rewarded, interstitial and app-open
 * services and the loaders of the ad views. adservice.AdServiceFactory holds the live one.
 */
interface AdService {
    fun init(context: ContextProvider, isDebugModel: Boolean?)
    fun rewardAdService(): PermissionRequester?
    fun interstitialAdService(): DownloadBridge?
    fun appOpenAdService(): PlayerController?
    fun isNativeAdsAvailable(): Boolean
    fun preLoadNativeAd(adId: String)
    fun createBannerAdLoader(): AdBannerView
    fun createDialogNativeUnifiedAdLoader(): AdBannerView
    fun createFlowNativeUnifiedViewLoader(): AdBannerView
    fun createNativeBannerUnifiedAdLoader(): AdBannerView
    fun createVideoFlowNativeUnifiedAdLoader(): AdBannerView
}
