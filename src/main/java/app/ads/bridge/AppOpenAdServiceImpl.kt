/*
 * Adapts the PlayerController interface to the AppOpenManager singleton. isPlaying reports whether
 * an app-open ad is loaded. setSource fetches the ad for a slot and records that slot with
 * AdTracker. setListener and release forward to the same manager instance.
 */
package app.ads.bridge

import app.ads.tracker.AdTracker
import app.player.PlayerController
import app.player.PlayerListener
import com.dralavo.overseaads.util.AppOpenManager

/**
 * AppOpenAdService 的实现封装，桥接到项目里已有的 AppOpenManager。
 *
 */
class AppOpenAdServiceImpl : PlayerController {
    /**
     * 判断开屏广告是否已加载、可以展示
     * @return true 表示已加载可展示，false 表示没有可展示的广告
     */
    override fun isPlaying(): Boolean {
        return AppOpenManager.getInstance().isAdAvailable()
    }

    /**
     * 设置开屏广告播放监听器
     * @param listener 播放监听器
     */
    override fun setListener(listener: PlayerListener?) {
        AppOpenManager.getInstance().setPlayerListener(listener)
    }

    /**
     * 加载指定广告位的开屏广告资源
     * @param adId 开屏广告位标识
     */
    override fun setSource(adId: String) {
        AppOpenManager.getInstance().fetchAd(adId)
        AdTracker.track(adId)
    }

    /**
     * 释放开屏广告资源
     */
    override fun release() {
        AppOpenManager.getInstance().release()
    }
}
