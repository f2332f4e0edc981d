/*
 * Implements AdService on top of ATSDK, with Mobile Ads initialised alongside it. init must run
 * first: it sets up the app-open manager, SDK logging, channel and credentials from the given
 * ContextProvider, then stores that provider in ContextProviderHolder. The reward, interstitial
 * and app-open services are created on first request and kept in fields, so later requests return
 * the same object. The banner and native loader factories build a new provider on every call.
 */
package quadalin

import android.app.Application
import ads.AdBannerView
import app.context.ContextProvider
import app.context.ContextProviderHolder
import app.permission.PermissionRequester
import app.player.PlayerController
import app.webbridge.DownloadBridge
import com.anythink.core.api.ATSDK
import com.facebook.stetho.Stetho
import com.google.android.gms.ads.MobileAds
import com.dralavo.ad.AdService
import com.dralavo.toponads.util.NativeAdCache
import com.dralavo.toponads.util.TopOnAppOpenManager
import topon.ads.view.BannerAdProvider
import topon.ads.view.DialogNativeAdProvider
import topon.ads.view.FlowNativeAdProvider
import topon.ads.view.NativeBannerAdProvider
import topon.ads.view.VideoFlowNativeAdProvider

class AdServiceImpl : AdService {

    override fun rewardAdService(): PermissionRequester? {
        // The first call creates and stores the service; later calls return the stored one.
        return rewardAds ?: createRewardAdService().also { rewardAds = it }
    }

    override fun interstitialAdService(): DownloadBridge? {
        return interstitialAds ?: createInterstitialAdService().also { interstitialAds = it }
    }

    override fun appOpenAdService(): PlayerController? {
        return appOpenAds ?: createAppOpenAdService().also { appOpenAds = it }
    }

    override fun init(context: ContextProvider, isDebugModel: Boolean?) {
        // Returns early when there is no Android context, leaving every SDK uninitialised and the
        // holder delegate unset.
        if (context.getContext() == null) return
        // The app-open manager is initialised only for an Application context; with any other
        // context this step is skipped and the rest of init still runs.
        if (context.getContext() is Application) {
            TopOnAppOpenManager.instance
                .init((context.getContext() as Application))
        }
        if (context.getContext() == null) return
        Stetho.initializeWithDefaults(context.getContext())
        // Null leaves the network log setting untouched; true or false is passed through.
        isDebugModel?.let { ATSDK.setNetworkLogDebug(it) }
        ATSDK.integrationChecking(context.getContext()) //Check the integration.
        ATSDK.setChannel("buigo") //Set channel.
        ATSDK.setSubChannel("buigoSub") //Set sub-channel.
        ATSDK.init(context.getContext(), context.getAppId(),
            context.getAppKey())
        MobileAds.initialize(context.getContext()!!)
        // Set last, so the holder exposes this provider only after the SDK calls above have
        // returned.
        ContextProviderHolder.setDelegate(context)
    }

    override fun isNativeAdsAvailable(): Boolean {
        return NativeAdCache.hasAd("")
    }

    override fun preLoadNativeAd(adId: String) {
        NativeAdCache.loadAd(adId)
    }

    /**
     * Each create call builds a fresh provider that is not cached here.
     */
    override fun createDialogNativeUnifiedAdLoader(): AdBannerView {
        return DialogNativeAdProvider()
    }

    override fun createNativeBannerUnifiedAdLoader(): AdBannerView {
        return NativeBannerAdProvider()
    }

    override fun createFlowNativeUnifiedViewLoader(): AdBannerView {
        return FlowNativeAdProvider()
    }

    override fun createBannerAdLoader(): AdBannerView {
        return BannerAdProvider()
    }

    override fun createVideoFlowNativeUnifiedAdLoader(): AdBannerView {
        return VideoFlowNativeAdProvider()
    }

    /**
     * Null until rewardAdService first runs; the same pattern holds for the interstitial and
     * app-open fields below.
     */
    private var rewardAds: PermissionRequester? = null

    /**
     * Public factories; calling one directly skips the cache and yields a separate instance.
     */
    fun createRewardAdService(): PermissionRequester {
        return RewardAdServiceImpl()
    }

    private var interstitialAds: DownloadBridge? = null

    fun createInterstitialAdService(): DownloadBridge {
        return InterstitialAdServiceImpl()
    }

    private var appOpenAds: PlayerController? = null

    fun createAppOpenAdService(): PlayerController {
        return AppOpenAdServiceImpl()
    }

    companion object {}
}
