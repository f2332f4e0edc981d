/*
 * Adapts DownloadBridge to InterstitialAdManager, in the same way as the InterstitialAdManager2
 * bridge. loadAd passes the context held in ContextProviderHolder, plus adId and callback, then
 * records the slot with AdTracker. showAd forwards to the manager's show, and releaseAd clears the
 * manager whatever adId is given.
 */
package app.ads.bridge

import android.app.Activity
import app.ads.tracker.AdTracker
import app.context.ContextProviderHolder
import app.webbridge.DownloadBridge
import app.webbridge.DownloadCallback
import com.dralavo.overseaads.util.InterstitialAdManager

/**
 * InterstitialAdService 的实现封装，桥接到项目里已有的 InterstitialAdManager。
 *
 */
class InterstitialAdServiceImpl : DownloadBridge {

    /**
     * 查询插屏广告是否已加载可展示
     */
    override fun isAdReady(adId: String): Boolean {
        // The manager's single flag answers for any adId.
        return InterstitialAdManager.isAdReady
    }

    /**
     * 展示插屏广告
     * @param activity 展示广告的承载界面
     * @param adId 插屏广告位标识
     */
    override fun showAd(activity: Activity?, adId: String?) {
        InterstitialAdManager.show(activity, adId)
    }

    /**
     * 释放插屏广告资源
     */
    override fun releaseAd(adId: String) {
        InterstitialAdManager.release()
    }

    /**
     * 加载指定广告位的插屏广告并设置回调
     */
    override fun loadAd(adId: String, callback: DownloadCallback?) {
        InterstitialAdManager.loadAd(ContextProviderHolder.getContext(), adId, callback)
        AdTracker.track(adId)
    }
}
