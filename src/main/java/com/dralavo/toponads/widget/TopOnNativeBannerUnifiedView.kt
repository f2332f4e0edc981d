/*
 * Shows a native ad inside a FrameLayout: it requests the ad through ATNative, renders it with a
 * NativeAdBannerView into an ATNativeAdView, and reports load, impression and click events to
 * AdTracker. loadAd builds the renderer and ad view, then shows any pending or cached ad from
 * NativeAdCache. After that it issues a new request, and the SDK answers in onNativeAdLoaded or
 * onNativeAdLoadFail. A loaded ad is stored in the cache, queued as pending when it cannot be
 * displayed yet, and passed to showAd, which binds the listeners and prepares the view. The
 * container stays GONE until showAd runs, and it is hidden again when rendering fails or when
 * loading fails with nothing cached.
 */
package com.dralavo.toponads.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeDislikeListener
import com.anythink.nativead.api.ATNativeEventExListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.ATNativePrepareInfo
import com.anythink.nativead.api.NativeAd
import com.dralavo.overseaads.R
import com.dralavo.toponads.util.AdTipViewFactory
import com.dralavo.toponads.util.NativeAdCache
import ads.AdBannerView
import app.ads.tracker.AdTracker
import ads.nativerender.NativeAdBannerView
import quadalin.ForwardingLogger

/**
 * <pre>
 * desc   : TopOn SDK 信息流原生广告视图
 * </pre>
 */
class TopOnNativeBannerUnifiedView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr), AdBannerView, ATNativeNetworkListener {

    private val TAG = "TopOnDialogNativeUnifiedView"

    private val ctx: Context = context

    /**
     * Any value of zero or less becomes MATCH_PARENT in loadAd, so both -1 and 0 mean full width.
     */
    private var mediaViewWidthPx: Int = -1

    /**
     * Any value of zero or less becomes WRAP_CONTENT in loadAd.
     */
    private var mediaViewHeightPx: Int = -1

    //原生模板Feed广告的唯一标识符
    private var adId: String = ""

    /**
     * Created lazily in loadAd and reused afterwards; the ATNativeAdView is looked up inside its
     * layout.
     */
    private var dialogRender: NativeAdBannerView? = null

    private var adView: ATNativeAdView? = null
    private var tipView: View? = null
    private var currentNativeAd: NativeAd? = null
    private var atNative: ATNative? = null
    /**
     * onNativeAdLoaded reads this flag to decide whether a freshly loaded ad must also be queued
     * as pending.
     */
    private var attachToWindow = false

    /**
     * @param mediaViewWidthPx 宽度，传-1为全屏
     * @param mediaViewHeightPx 高度，传-1为自适应
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        mediaViewWidthPx: Int,
        mediaViewHeightPx: Int,
        adId: String
    ) : this(context, attrs, 0) {
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        this.adId = adId
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The container stays hidden until showAd makes it visible.
        visibility = View.GONE
        tipView?.visibility = View.GONE
    }

    constructor(
        context: Context,
        mediaViewWidthPx: Int = -1,
        mediaViewHeightPx: Int = -1,
        adId: String
    ) : this(context, null, mediaViewWidthPx, mediaViewHeightPx, adId)

    /**
     * Each view is created once and cached in its field. adView stays null until dialogRender
     * exists, so this must run after loadAd has created the renderer.
     */
    private fun getUnifiedNativeAdView(): ATNativeAdView? {
        if (adView == null) {
            adView = dialogRender?.getAdView()?.findViewById(R.id.native_ad_view)
        }
        if (tipView == null) {
            tipView = AdTipViewFactory.createView(context)
        }
        return adView
    }

    /**
     * 重新绑定ATNativeAdView
     */
    fun refreshAdView() {
        // This also detaches the tip view, which leaves its parent null so onAdImpressed adds it
        // again.
        removeAllViews()

        adView = getUnifiedNativeAdView()
        updateLayoutParams()

        addView(adView)
    }

    fun updateLayoutParams() {
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        adView?.layoutParams = params
    }

    fun showAd(currNativeAd: NativeAd?, nativeAdView: ATNativeAdView?) {
        visibility = View.VISIBLE
        tipView?.visibility = View.VISIBLE

        if (currNativeAd == null) return

        try {
            // An ATNativeAdView can have only one parent, so it is removed from any other
            // container before rendering; a failure here is only logged.
            val parent = nativeAdView?.parent
            if (parent != null && parent != this && parent is ViewGroup){
                ForwardingLogger.instance.info(TAG, "adView.parent this false, " + this@TopOnNativeBannerUnifiedView.javaClass.name)
                parent.removeView(nativeAdView)
            }
        }catch (e: java.lang.Exception){
            ForwardingLogger.instance.info(TAG, "NativeBannerUnifiedView showAd error:$e")
        }

        // The check uses identity, so showing the same instance again keeps it alive, while a
        // different ad destroys the previous one.
        if (currentNativeAd !== currNativeAd) currentNativeAd?.destory()
        currentNativeAd = currNativeAd
        currentNativeAd?.setNativeEventListener(object : ATNativeEventExListener {
            override fun onDeeplinkCallback(nativeAdView: ATNativeAdView, adInfo: ATAdInfo, isSuccess: Boolean) {}

            override fun onAdImpressed(nativeAdView: ATNativeAdView, atAdInfo: ATAdInfo) {
                //插入赞助商标识
                if(tipView?.parent == null) {
                    addView(tipView)
                }

                ForwardingLogger.instance.info(TAG, "onAdImpressed adId:" + atAdInfo.adsourceId)
                AdTracker.onImpression(adId, atAdInfo.extInfoMap)
            }

            override fun onAdClicked(nativeAdView: ATNativeAdView, atAdInfo: ATAdInfo) {
                ForwardingLogger.instance.info(TAG, "onAdClicked adId:" + atAdInfo.adsourceId)
                AdTracker.onClick(adId)
            }

            override fun onAdVideoStart(nativeAdView: ATNativeAdView) {
                ForwardingLogger.instance.info(TAG, "onAdVideoStart")
            }

            override fun onAdVideoEnd(nativeAdView: ATNativeAdView) {
                ForwardingLogger.instance.info(TAG, "onAdVideoEnd")
            }

            override fun onAdVideoProgress(nativeAdView: ATNativeAdView, progress: Int) {
                ForwardingLogger.instance.info(TAG, "onAdVideoProgress progress:$progress")
            }
        })

        currentNativeAd?.setDislikeCallbackListener(object : ATNativeDislikeListener() {
            override fun onAdCloseButtonClick(nativeAdView: ATNativeAdView, atAdInfo: ATAdInfo) {
                ForwardingLogger.instance.info(TAG, "onAdClosed adId:" + adId)

                // Closing removes the ad view and clears its children, but the container itself
                // stays visible.
                if (nativeAdView.parent != null) {
                    (nativeAdView.parent as ViewGroup).removeView(nativeAdView)
                    nativeAdView.removeAllViews()
                }
            }
        })

        // bindAd fills prepareInfo, and prepare later uses it. The ad view is rendered into the
        // container only when the renderer supplies a self-render view.
        var prepareInfo: ATNativePrepareInfo? = null
        try {
            if (currentNativeAd != null) {
                prepareInfo = ATNativePrepareInfo()
                dialogRender?.bindAd(currentNativeAd!!, prepareInfo)
                val bannerView = dialogRender?.getSelfRenderView()
                if (bannerView != null) currentNativeAd?.renderAdContainer(nativeAdView, bannerView)
            }
            currentNativeAd?.prepare(nativeAdView, prepareInfo)

        } catch (e: Exception) {
            // Any render failure hides the container and the tip, and it returns before
            // nativeAdView is made visible.
            ForwardingLogger.instance.info(TAG, "NativeBannerUnifiedView render error:$e")
            visibility = View.GONE
            tipView?.visibility = View.GONE
            return
        }

        nativeAdView?.visibility = View.VISIBLE
    }

    /**
     * 显示缓存的广告
     */
    fun showCachedAd(adId: String?){
        // Nothing happens unless both a cached ad for this adId and an ad view exist.
        val ad = NativeAdCache.getAd(adId)
        val view = adView
        if (ad != null && view != null) {
            showAd(ad, view)
        }
    }

    /**
     * Only the current ad is released; the renderer and ATNative are kept.
     */
    override fun destroy() {
        currentNativeAd?.destory()
    }

    override fun loadAd() {
        dialogRender = dialogRender ?: NativeAdBannerView(ctx)
        this.adId = adId
        // On the first call, the ad view is built and added, then everything is hidden until an ad
        // is shown.
        if (adView == null) {
            refreshAdView()
            visibility = View.GONE
            tipView?.visibility = View.GONE
        }

        //查看是否有等待加载的广告
        val pendingAd = NativeAdCache.pollPendingAd(adId)
        // A pending ad, meaning one that loaded while it could not be displayed, takes priority
        // over a cached ad.
        if (pendingAd != null && adView != null) {
            ForwardingLogger.instance.info(TAG, "pending ad show")
            showAd(pendingAd, adView)
        }else{
            showCachedAd(adId)
        }

        // Each call creates a new ATNative with this view as its listener, so the callbacks read
        // the most recent instance.
        atNative = ATNative(ctx, adId, this)

        // For example, a width of 300 px with a height of -1 sends key_width=300 and
        // key_height=WRAP_CONTENT.
        val widthPx = if(mediaViewWidthPx<=0) ViewGroup.LayoutParams.MATCH_PARENT else mediaViewWidthPx
        val heightPx = if(mediaViewHeightPx<=0) ViewGroup.LayoutParams.WRAP_CONTENT else mediaViewHeightPx
        val map = HashMap<String, Any>()
        map["key_width"] = widthPx
        map["key_height"] = heightPx
        atNative?.setLocalExtra(map)

        atNative?.makeAdRequest() // 请求广告,通过ATNativeNetworkListener监听回调
        AdTracker.onLoadRequest(adId)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }

    override fun onNativeAdLoadFail(adError: AdError?) {
        AdTracker.onLoadFail(adId, adError?.code, adError?.fullErrorInfo)
        // A cached ad is still available, so the view is left as it is and no failure status is
        // recorded.
        if (NativeAdCache.getAd(adId) != null) return
        NativeAdCache.setStatus(adId, -925)
        visibility = View.GONE
        tipView?.visibility = View.GONE
    }

    override fun createAdView(context: Context, width: Int, height: Int, adId: String, loadCallback: ((Boolean) -> Unit)?): View? {
        return null
    }

    override fun onNativeAdLoaded() {
        // The ad comes from the latest ATNative instance created in loadAd.
        val ad = atNative?.nativeAd
        // The ready-ad cache is keyed by the ad source id, while the pending queue and the status
        // are keyed by adId.
        ad?.adInfo?.adsourceId?.let {
            NativeAdCache.putReadyAd(it, ad)
        }

        AdTracker.onLoaded(adId)
        // The ad is queued when it cannot be displayed now, meaning there is no ad view or the
        // view is detached, but showAd below still runs.
        if ((adView == null || !attachToWindow) && ad != null) {
            NativeAdCache.addPendingAd(adId, ad)
        }
        if (ad != null) {
            NativeAdCache.setStatus(adId, 925)
        }
        showAd(ad, adView)
    }

    /**
     * pause and resume are passed on only to the ad currently being shown.
     */
    override fun pause() {
        currentNativeAd?.onPause()
    }

    override fun resume() {
        currentNativeAd?.onResume()
    }
}
