package app.ads.bridge

import android.app.Activity
import app.ads.tracker.AdTracker
import app.permission.PermissionRequester
import app.permission.StringCallback
import com.dralavo.overseaads.util.RewardAdManager2

/**
 * 激励广告服务的实现封装，桥接到项目里已有的 RewardAdManager2。
 */
class NativeBannerAdServiceImpl : PermissionRequester {
    /**
     * 激励广告是否就绪
     * @return 当前激励广告就绪，则返回true 否则返回false
     */
    override fun isAvailable(adId: String): Boolean {
        // adId is not consulted; readiness is global to RewardAdManager2.
        return RewardAdManager2.isRewardedAdReady();
    }

    /**
     * 展示已经就绪了的激励广告
     * @param activity 展示激励广告对应的承载界面
     * @param adId 激励广告位标识
     */
    override fun show(activity: Activity?, adId: String?) {
        RewardAdManager2.showAd(activity, adId)
    }

    /**
     * 加载激励广告，激励广告就绪后自动进行展示
     * @param activity 展示激励广告对应的承载界面
     * @param adId 激励广告位标识
     * @param onResult 激励广告加载结果的回调处理（成功为 true）
     * @param onReward 用户获得奖励的回调处理
     * @param onClosed 激励广告关闭的回调处理
     */
    override fun loadAd(activity: Activity?, adId: String?, onResult: ((Boolean) -> Unit)?, onReward: (() -> Unit)?, onClosed: (() -> Unit)?) {
        // All callbacks are forwarded unchanged, including nulls.
        RewardAdManager2.requestRewardAd(activity, adId, onResult, onReward, onClosed)
    }

    /**
     * 预加载激励广告
     * @param adId 激励广告位标识
     */
    override fun load(activity: Activity?, adId: String, adListener: StringCallback) {
        // activity is not passed on; only adId and the listener reach RewardAdManager2. The slot
        // is tracked after the preload is issued.
        RewardAdManager2.preloadAd(adId, adListener)
        AdTracker.track(adId)
    }

    /**
     * 释放广告资源
     */
    override fun release() {
        // Clears the shared RewardAdManager2 state for every slot, not only one ad id.
        RewardAdManager2.clearAd()
    }
}
