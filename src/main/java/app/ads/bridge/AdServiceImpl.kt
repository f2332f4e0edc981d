/*
 * Implements AdService on top of the GP ad layer. init starts the MobileAds SDK, gives an
 * Application context to AppOpenManager and stores the ContextProvider in ContextProviderHolder,
 * where bridge classes later read it when they load ads. The three service getters build one
 * instance each on first use and keep it in a private field. The view loader factories instead
 * return a new provider on every call. Native checks and preloads go straight to NativeAdCache.
 */
package app.ads.bridge

import android.app.Application
import ads.AdBannerView
import app.ads.widget.GpBannerAdProvider
import app.ads.widget.GpDialogNativeAdProvider
import app.ads.widget.GpFlowNativeAdProvider
import app.ads.widget.GpNativeBannerAdProvider
import app.ads.widget.GpVideoFlowNativeAdProvider
import app.context.ContextProvider
import app.context.ContextProviderHolder
import app.permission.PermissionRequester
import app.player.PlayerController
import app.webbridge.DownloadBridge
import com.google.android.gms.ads.MobileAds
import com.dralavo.ad.AdService
import com.dralavo.overseaads.util.AppOpenManager
import com.dralavo.overseaads.util.NativeAdCache

/**
 * AdService 的实现：对接 GP / AdMob 广告能力。
 *
 */
class AdServiceImpl : AdService {

    // 创建并缓存三个广告服务实例（懒创建）
    private var cachedRewardAd: PermissionRequester? = null
    // 插屏广告
    private var cachedInterstitialAd: DownloadBridge? = null
    // 开屏广告
    private var cachedAppOpenAd: PlayerController? = null

    /** 初始化 GP Ads SDK（MobileAds.initialize） */
    override fun init(config: ContextProvider, b: Boolean?) {
        // 校验上下文
        val context = config.getContext() ?: return

        // Any other kind of context skips this step, yet MobileAds is still initialized with it; a
        // null context returns before anything runs, holder included.
        if (context is Application) {
            // 将 Application 交给开屏广告管理
            AppOpenManager.getInstance().setApplication(context)
        }

        // 初始化 AdMob/GP Ads SDK
        MobileAds.initialize(context)

        // 将上下文提供者注入 holder
        ContextProviderHolder.setDelegate(config)
    }

    /** 创建开屏广告服务 */
    override fun appOpenAdService(): PlayerController? {
        // 返回缓存实例，若不存在则创建并缓存
        return cachedAppOpenAd ?: createAppOpenAdService().also { cachedAppOpenAd = it }
    }

    /** 创建插屏广告服务 */
    override fun interstitialAdService(): DownloadBridge? {
        // The first call stores the FlowNativeAdServiceImpl made by createInterstitialAdService,
        // and every later call returns that same object.
        return cachedInterstitialAd ?: createInterstitialAdService().also { cachedInterstitialAd = it }
    }

    /** 激励视频广告服务 */
    override fun rewardAdService(): PermissionRequester? {
        // createRewardAdService supplies a NativeBannerAdServiceImpl, which bridges to
        // RewardAdManager2; it is cached like the other services.
        return cachedRewardAd ?: createRewardAdService().also { cachedRewardAd = it }
    }

    /** 是否有可用的 Native 广告（使用空 id 预检） */
    override fun isNativeAdsAvailable(): Boolean {
        return NativeAdCache.hasAd("")
    }

    /** 预加载 Native 广告 */
    override fun preLoadNativeAd(adId: String) {
        NativeAdCache.loadAd(adId)
    }

    /** 创建 Banner 广告加载器 */
    override fun createBannerAdLoader(): AdBannerView {
        // Not cached: each call yields a separate provider that the caller holds on to.
        return GpBannerAdProvider()
    }


    override fun createDialogNativeUnifiedAdLoader(): AdBannerView {
        return GpDialogNativeAdProvider()
    }


    override fun createFlowNativeUnifiedViewLoader(): AdBannerView {
        return GpFlowNativeAdProvider()
    }


    override fun createNativeBannerUnifiedAdLoader(): AdBannerView {
        return GpNativeBannerAdProvider()
    }

    /** Video Flow Native 广告 */
    override fun createVideoFlowNativeUnifiedAdLoader(): AdBannerView {
        return GpVideoFlowNativeAdProvider()
    }

    /** 开屏广告的创建方法 */
    fun createAppOpenAdService(): PlayerController = AppOpenAdServiceImpl()
    /** 插屏广告的创建方法 */
    fun createInterstitialAdService(): DownloadBridge = FlowNativeAdServiceImpl()
    /** 激励视频广告创建方法 */
    fun createRewardAdService(): PermissionRequester = NativeBannerAdServiceImpl()


    companion object
}
