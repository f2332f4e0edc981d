package app.webbridge

import android.app.Activity

/**
 * The interstitial-ad service of the ad layer: loadAd loads an ad id's ad and calls back through
 * a DownloadCallback, showAd shows a loaded ad, isAdReady tells whether one is loaded and
 * releaseAd lets it go.
 */
interface DownloadBridge {
    /**
     * 查询插屏广告是否已加载可展示
     *
     * @param adId 插屏广告位标识
     */
    fun isAdReady(adId: String): Boolean

    /**
     * 展示插屏广告
     */
    fun showAd(activity: Activity?, adId: String?)

    /**
     * 释放插屏广告资源
     */
    fun releaseAd(adId: String)

    /**
     * 加载指定广告位的插屏广告并设置回调
     */
    fun loadAd(adId: String, callback: DownloadCallback?)
}
