/*
 * Renders a TopOn native ad inside a FrameLayout, using the layout of a NativeAdDialogView and the
 * ATNativeAdView found in it by id. loadAd creates that renderer and attaches the ad view. It
 * first shows an ad from NativeAdCache, preferring a pending ad over a cached one, then starts a
 * fresh ATNative request with this class as its network listener. showNativeAd detaches the ad
 * view from any other parent, replaces and destroys the previous NativeAd, wires impression, click
 * and close listeners, binds through the renderer and calls prepare. Load results go to
 * nativeLoadAdResult, AdTracker and the cache; a failure hides the view only when the cache holds
 * no ad for adId.
 */
package com.dralavo.toponads.widget

import ads.AdBannerView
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
import ads.nativerender.NativeAdDialogView
import quadalin.ForwardingLogger
import app.ads.tracker.AdTracker

/**
 * TopOn的属于AdBannerView的原生广告处理view
 * 针对TopOn的原生广告进行处理
 */
internal class TopOnDialogNativeUnifiedView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
) : FrameLayout(context, attrs, defStyleAttr), AdBannerView, ATNativeNetworkListener {

    /**
     * Resolved lazily from the renderer's layout by R.id.native_ad_view; stays null until loadAd
     * has created dialogRender.
     */
    private var adView: ATNativeAdView? = null
    private var atNative: ATNative? = null
    private val TAG = "TopOnDialogNativeUnifiedView"

    private val ctx: Context = context
    private var currentNativeAd: NativeAd? = null

    private var dialogRender: NativeAdDialogView? = null
    /**
     * Updated by onAttachedToWindow and onDetachedFromWindow; onNativeAdLoaded uses it to decide
     * whether to queue the ad as pending.
     */
    private var attachToWindow = false
    private var tipView: View? = null

    /**
     * Values of zero or below are sent as WRAP_CONTENT in loadAd, so the default MATCH_PARENT (-1)
     * becomes WRAP_CONTENT (-2) in the request extras.
     */
    private var mediaViewWidthPx: Int = ViewGroup.LayoutParams.MATCH_PARENT
    private var mediaViewHeightPx: Int = ViewGroup.LayoutParams.MATCH_PARENT
    private var adId: String = ""
    /**
     * Receives true or false for each request result, before any caching or display.
     */
    private var nativeLoadAdResult: ((Boolean) -> Unit)? = null

    constructor(
        context: Context,
        mediaViewWidthPx: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        mediaViewHeightPx: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        adId: String,
        nativeLoadAdResult: ((Boolean) -> Unit)? = null,
    ) : this(context, null, mediaViewWidthPx, mediaViewHeightPx, adId, nativeLoadAdResult)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        mediaViewWidthPx: Int,
        mediaViewHeightPx: Int,
        adId: String,
        nativeLoadAdResult: ((Boolean) -> Unit)? = null,
    ) : this(context, attrs, 0) {
        this.nativeLoadAdResult = nativeLoadAdResult
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        this.adId = adId
        setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // The view starts GONE; showNativeAd makes it visible.
        setVisibility(GONE)
        tipView?.setVisibility(GONE)
    }

    /**
     * Returns the cached adView, or looks it up in the renderer's layout, and gives null if
     * dialogRender has not been created yet. Also creates the tip view on first use.
     */
    private fun getUnifiedNativeAdView(): ATNativeAdView? {
        if (adView == null) {
            val dialogView = this.dialogRender?.getAdView()
            adView = dialogView?.findViewById(R.id.native_ad_view)
        }
        if (tipView == null) {
            tipView = AdTipViewFactory.createView(context)
        }
        return adView
    }

    fun attachAdView() {
        // Clearing children also drops the tip view, which onAdImpressed adds again on the next
        // impression.
        removeAllViews()
        adView = getUnifiedNativeAdView()
        updateAdLayoutParams()
        addView(adView)
    }


    /**
     * Forces full width and content height on the ad view, whatever parameters it had in the
     * renderer's layout.
     */
    fun updateAdLayoutParams() {
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        adView?.setLayoutParams(layoutParams)
    }

    fun showNativeAd(nativeAd: NativeAd?, atNativeAdView: ATNativeAdView?) {
        // Visibility is set first; if rendering throws below, the view is hidden again.
        setVisibility(VISIBLE)
        tipView?.setVisibility(VISIBLE)
        if (nativeAd != null) {
            try {
                atNativeAdView?.let {
                    val parent = atNativeAdView.getParent()
                    // A view can have only one parent, so an ad view still held by another
                    // container is detached from it first; a parent that is this view is left
                    // alone.
                    if (parent != null && parent != this && parent is ViewGroup) {
                        ForwardingLogger.instance.info(
                            TAG,
                            "adView.parent this false ${TopOnDialogNativeUnifiedView::class.java.name}"
                        )
                        parent.removeView(atNativeAdView)
                    }
                }

            } catch (e: Exception) {
                ForwardingLogger.instance.info(TAG, "showAd error ${e}");
            }


            // The previous ad is destroyed only when a different instance arrives; showing the
            // same ad again keeps it alive.
            if (currentNativeAd != null && currentNativeAd !== nativeAd) {
                currentNativeAd?.destory()
            }
            currentNativeAd = nativeAd
            currentNativeAd?.setNativeEventListener(object : ATNativeEventExListener {
                override fun onAdImpressed(view: ATNativeAdView, entity: ATAdInfo) {
                    // Adds the tip view once per attachment; the parent check avoids adding a view
                    // that already has a parent.
                    if (tipView?.getParent() == null) {
                        addView(tipView)
                    }
                    ForwardingLogger.instance.info(
                        TAG,
                        "onAdImpressed adId:${adId}"
                    )
                    AdTracker.trackImpression(adId, entity.extInfoMap)
                }

                override fun onAdClicked(view: ATNativeAdView, entity: ATAdInfo) {
                    ForwardingLogger.instance.info(
                        TAG,
                        "onAdClicked adId:${adId}"
                    )
                    AdTracker.trackClick(adId)
                }

                override fun onAdVideoStart(view: ATNativeAdView) {
                    ForwardingLogger.instance.info(
                        TAG,
                        "onAdVideoStart"
                    );
                }

                override fun onAdVideoEnd(view: ATNativeAdView) {
                    ForwardingLogger.instance.info(
                        TAG,
                        "onAdVideoEnd"
                    );
                }

                override fun onAdVideoProgress(view: ATNativeAdView, progress: Int) {
                    ForwardingLogger.instance.info(
                        TAG,
                        "onAdVideoProgress progress:$progress"
                    );
                }

                override fun onDeeplinkCallback(
                    view: ATNativeAdView, adInfo: ATAdInfo, flag: Boolean,
                ) {
                }

            })
            currentNativeAd?.setDislikeCallbackListener(object : ATNativeDislikeListener() {
                override fun onAdCloseButtonClick(
                    adView: ATNativeAdView,
                    adInfo: ATAdInfo,
                ) {
                    // 广告关闭
                    ForwardingLogger.instance.info(
                        TAG,
                        "onAdClosed adId:${adId}"
                    )

                    // Removes the closed ad view from whatever holds it and empties it; the ad
                    // itself is not destroyed here.
                    if (adView.getParent() != null) {
                        // 从父容器移除
                        val parent = adView.getParent() as ViewGroup
                        parent.removeView(adView)
                        // 移除内部可能存在的View（释放）
                        adView.removeAllViews()
                    }
                }
            })
            try {
                // Order matters: bindAd fills the prepare info, renderAdContainer runs only when
                // the renderer exposes a self-render area, and prepare comes last with that info.
                var atNativePrepareInfo: ATNativePrepareInfo? = null
                val adToBind = currentNativeAd
                if (adToBind != null) {
                    atNativePrepareInfo = ATNativePrepareInfo()
                    dialogRender?.bindAd(adToBind, atNativePrepareInfo)
                    // 获取“自渲染区域”（用于专属布局和自定义渲染）
                    val selfRenderView = dialogRender?.getSelfRenderView()
                    if (selfRenderView != null) {
                        // 有自渲染区域：调用专属布局（传递自渲染视图）
                        currentNativeAd?.renderAdContainer(atNativeAdView, selfRenderView)
                    }
                }
                // 调用 prepare 加载资源、注册点击
                currentNativeAd?.prepare(atNativeAdView, atNativePrepareInfo)
            } catch (e: Exception) {
                // 渲染失败时记录并隐藏
                ForwardingLogger.instance.info(TAG, "render error ${e}")
                // A render failure hides the view and tip instead of leaving a half-bound ad
                // visible.
                setVisibility(GONE)
                tipView?.setVisibility(GONE)
            }
        }
    }

    fun showCachedAd(adId: String) {
        val adView = adView
        // Shows nothing if the cache holds no ad for adId or the ad view has not been resolved.
        NativeAdCache.getAd(adId)?.let { cachedNativeAd ->
            if (adView != null) {
                showNativeAd(cachedNativeAd, adView)
            }
        }
    }

    override fun destroy() {
        // Only the current NativeAd is destroyed; the ATNative loader is left as is.
        if (currentNativeAd != null && currentNativeAd != null) {
            currentNativeAd!!.destory()
        }
    }

    override fun pause() {
        if (currentNativeAd != null && currentNativeAd != null) {
            currentNativeAd!!.onPause()
        }
    }

    override fun resume() {
        if (currentNativeAd != null && currentNativeAd != null) {
            currentNativeAd!!.onResume()
        }
    }

    override fun createAdView(
        context: Context, dialogLayoutRes: Int, adLayoutRes: Int,
        adId: String, nativeLoadAdResult: ((Boolean) -> Unit)?,
    ): View? {
        return null
    }

    override fun loadAd() {
        // The renderer is created once and reused on later loadAd calls.
        if (dialogRender == null) {
            dialogRender = NativeAdDialogView(ctx)
        }
        this.adId = this.adId
        // On the first call the ad view is attached but kept hidden until an ad is shown.
        if (adView == null) {
            attachAdView()
            setVisibility(GONE)
            tipView?.setVisibility(GONE)
        }
        // A pending ad queued by an earlier load takes priority over the ready cache.
        val pendingAd = NativeAdCache.pollPendingAd(this.adId)
        val adView = adView
        if (pendingAd != null && adView != null) {
            ForwardingLogger.instance.info(TAG, "pending ad show")
            showNativeAd(pendingAd, adView)
        } else {
            showCachedAd(this.adId)
        }
        // A new ATNative is built on every call, and this view receives its load callbacks.
        atNative = ATNative(ctx, this.adId, this)
        var widthPx: Int = mediaViewWidthPx
        if (widthPx <= 0) {
            widthPx = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        var heightPx: Int = mediaViewHeightPx
        if (heightPx <= 0) {
            heightPx = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        val localExtra: MutableMap<String, Any> = HashMap()
        localExtra["key_width"] = widthPx
        localExtra["key_height"] = heightPx
        atNative?.setLocalExtra(localExtra)
        atNative?.makeAdRequest()
        AdTracker.trackLoad(this.adId)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }

    override fun onNativeAdLoaded() {
        nativeLoadAdResult?.invoke(true)
        val ad = atNative?.nativeAd
        // The ready cache is keyed by the ad source id from adInfo, while pending ads and status
        // use adId.
        ad?.adInfo?.adsourceId?.let {
            NativeAdCache.putReadyAd(it, ad)
        }
        AdTracker.trackLoaded(adId)
        // If the ad view is missing or this view is off-window, the ad is also queued as pending
        // so a later loadAd can show it; showNativeAd is still called below.
        if (adView == null || !attachToWindow) {
            if (ad != null) {
                NativeAdCache.addPendingAd(adId, ad)
            }
        }
        ad?.let {
            // Status 925 is recorded for adId whenever an ad object came back.
            NativeAdCache.setStatus(adId, 925)
        }
        showNativeAd(ad, adView)
    }

    override fun onNativeAdLoadFail(adError: AdError?) {
        nativeLoadAdResult?.invoke(false)
        // Unlike the banner path, the error is tracked even when its code is null.
        AdTracker.trackError(adId, adError?.code, adError?.fullErrorInfo)
        val ready = NativeAdCache.getAd(adId)
        // If an ad for adId is still cached, the view keeps whatever it shows and the failure
        // status is not recorded.
        if (ready != null) {
            return
        }
        NativeAdCache.setStatus(adId, -925)
        setVisibility(GONE)
        tipView?.setVisibility(GONE)
    }

}
