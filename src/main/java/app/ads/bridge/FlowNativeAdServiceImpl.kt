/*
 * Adapts DownloadBridge to GpInterstitialAdManager, which takes the adId in every call. isAdReady
 * checks that slot, and releaseAd removes only that slot. loadAd preloads the slot with the
 * callback and records it with AdTracker. AdServiceImpl hands out this class as its interstitial
 * service. Unlike the single-flag bridges, two slots here can differ in readiness.
 */
package app.ads.bridge

import android.app.Activity
import app.ads.tracker.AdTracker
import app.webbridge.DownloadBridge
import app.webbridge.DownloadCallback
import com.dralavo.overseaads.util.GpInterstitialAdManager

/**
 * FlowNativeAdService 的实现封装，桥接到项目里已有的 GpInterstitialAdManager。
 *
 */
class FlowNativeAdServiceImpl : DownloadBridge {

    /**
     * 查询指定广告位的插屏广告是否已加载可展示
     */
    override fun isAdReady(adId: String): Boolean {
        return GpInterstitialAdManager.containsAd(adId)
    }

    /**
     * 展示插屏广告
     * @param activity 展示广告的承载界面
     * @param adId 插屏广告位标识
     */
    override fun showAd(activity: Activity?, adId: String?) {
        GpInterstitialAdManager.showAd(activity, adId)
    }

    /**
     * 移除指定广告位的插屏广告
     */
    override fun releaseAd(adId: String) {
        GpInterstitialAdManager.removeAd(adId)
    }

    /**
     * 预加载指定广告位的插屏广告并设置回调
     */
    override fun loadAd(adId: String, callback: DownloadCallback?) {
        GpInterstitialAdManager.preload(adId, callback)
        AdTracker.track(adId)
    }
}
