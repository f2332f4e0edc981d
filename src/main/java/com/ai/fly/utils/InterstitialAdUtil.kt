package com.ai.fly.utils

import adservice.AdServiceFactory
import android.app.Activity
import app.webbridge.DownloadCallback

/**
 * Interstitial ads through the live ad service's interstitial service: load calls back through the
 * DownloadCallback (onAdLoaded = loaded, onAdOpened = shown, onClosed = closed,
 * onAdLoadFailed = load failed), show shows a loaded ad.
 */
fun loadInterstitial(adId: String?, callback: DownloadCallback?) {
    if (adId.isNullOrEmpty()) return
    AdServiceFactory.getInstance().getAdService()?.interstitialAdService()?.loadAd(adId, callback)
}

fun showInterstitial(activity: Activity?, adId: String?) {
    if (adId.isNullOrEmpty()) return
    AdServiceFactory.getInstance().getAdService()?.interstitialAdService()?.showAd(activity, adId)
}

fun isInterstitialReady(adId: String?): Boolean {
    if (adId.isNullOrEmpty()) return false
    return AdServiceFactory.getInstance().getAdService()?.interstitialAdService()?.isAdReady(adId) ?: false
}

/**
 * Requests a fresh ad for the next show.
 */
fun requestInterstitial(adId: String) {
    loadInterstitial(adId, null)
}

object InterstitialAdUtil {
    fun loadInterstitial(adId: String?, callback: DownloadCallback?) = com.ai.fly.utils.loadInterstitial(adId, callback)

    fun showInterstitial(activity: Activity?, adId: String?) = com.ai.fly.utils.showInterstitial(activity, adId)

    fun isInterstitialReady(adId: String?) = com.ai.fly.utils.isInterstitialReady(adId)
}
