/*
 * Shows a TopOn native ad inside a frame layout that stays hidden until an ad is rendered. loadAd
 * builds the renderer and the ad container, first shows an ad already held by NativeAdCache (a
 * pending one for adId, else a cached one), and then starts a new ATNative request with this view
 * as its listener. The SDK answers in onNativeAdLoaded or onNativeAdLoadFail. A loaded ad is
 * stored in the cache and passed to showAd, which renders it, binds the event and dislike
 * listeners, and prepares it on the container. currentNativeAd holds the ad on screen and receives
 * the pause, resume and destroy calls.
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
import ads.nativerender.NativeAdRenderer
import ads.AdBannerView
import app.ads.tracker.AdTracker
import quadalin.ForwardingLogger
import java.util.HashMap

/**
 * Acts as its own ATNativeNetworkListener, so load results from each request come back to this
 * instance.
 */
class TopOnVideoFlowNativeUnifiedView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr), AdBannerView, ATNativeNetworkListener {
    /**日志打印TAG*/
    private val TAG = "TopOnDialogNativeUnifiedView"
    /**
     * A new ATNative is created on every loadAd call, and onNativeAdLoaded reads the loaded ad
     * from it.
     */
    private var atNative: ATNative? = null

    private val ctx: Context = context
    /**
     * These are the requested media sizes in pixels. Any value <= 0 counts as unset, and loadAd
     * then substitutes its own defaults.
     */
    private var mediaViewWidthPx: Int = -1
    private var mediaViewHeightPx: Int = -1
    /**
     * This placement id is used for the SDK request, the cache lookups and every tracker event.
     */
    private var adId: String = ""
    /**
     * The container is found by R.id.native_ad_view inside the renderer's view. It stays null
     * until reloadAdView runs after dialogRender exists.
     */
    private var adView: ATNativeAdView? = null
    private var dialogRender: NativeAdRenderer? = null
    /**
     * This is the ad currently bound to the view. showAd destroys it when a different ad replaces
     * it.
     */
    private var currentNativeAd: NativeAd? = null
    //标识是否挂载到界面
    private var attachToWindow = false
    /**
     * The tip view is created together with the container. It is added as a child only on an
     * impression, and its visibility follows this view's.
     */
    private var tipView: View? = null

    constructor(
        context: Context,
        attrs: AttributeSet?,
        mediaViewWidthPx: Int,
        mediaViewHeightPx: Int,
        adId: String
    ) : this(context, attrs, 0) {
        // These values are stored for loadAd, which reads them when it builds the request extras.
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        this.adId = adId
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        visibility = View.GONE
        tipView?.visibility = View.GONE
    }

    /**
     * This constructor takes no attributes. Both size defaults are MATCH_PARENT, which is -1, so
     * loadAd treats them as unset.
     */
    constructor(
        context: Context,
        mediaViewWidthPx: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        mediaViewHeightPx: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        adId: String
    ) : this(context, null, mediaViewWidthPx, mediaViewHeightPx, adId)

    /**
     * The container lookup and the tip view creation each happen only once. The method returns
     * null while dialogRender is null or its adView2 has no view with that id.
     */
    private fun getUnifiedNativeAdView(): ATNativeAdView? {
        if (adView == null) {
            adView = dialogRender?.adView2?.findViewById(R.id.native_ad_view)
        }
        if (tipView == null) {
            tipView = AdTipViewFactory.createView(context)
        }
        return adView
    }

    /**
     * removeAllViews also drops any tip view added earlier, so the next impression adds it again.
     */
    fun reloadAdView() {
        removeAllViews()
        adView = getUnifiedNativeAdView()
        applyLayoutParams()
        addView(adView)
    }

    fun applyLayoutParams() {
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        adView?.layoutParams = params
    }

    /**
     * The view is made visible first. A null currentAd leaves it visible with nothing new
     * rendered.
     */
    fun showAd(currentAd: NativeAd?, atNativeAdView: ATNativeAdView?) {
        //显示广告
        visibility = View.VISIBLE
        tipView?.visibility = View.VISIBLE
        if (currentAd != null) {

            if (atNativeAdView != null) {
                // A view that already has a parent cannot be added to another ViewGroup, so a
                // container held elsewhere is detached here. Failures are only logged.
                try {
                    atNativeAdView?.parent?.let {
                        if (it != this) {
                            if (it is ViewGroup) {
                                ForwardingLogger.info(
                                    TAG,
                                    "adView.parent this false, ${TopOnVideoFlowNativeUnifiedView::class.java.name}"
                                )
                                it.removeView(atNativeAdView)
                            }
                        }

                    }
                } catch (e: Exception) {
                    ForwardingLogger.info(
                        TAG,
                        "VideoFlowNativeUnifiedView showAd error:$e"
                    )
                }
            }
            // This is an identity check. Showing the same ad again keeps it alive, while a
            // different ad releases the old one before replacing it.
            if (currentNativeAd != null && currentNativeAd !== currentAd) {
                currentNativeAd?.destory()
            }
            this.currentNativeAd = currentAd
            // Impressions attach the tip view and report to AdTracker with the SDK's extra info.
            // Clicks are tracked, and video events are only logged.
            currentAd.setNativeEventListener(object : ATNativeEventExListener {
                override fun onAdImpressed(view: ATNativeAdView, adInfo: ATAdInfo) {
                    // The parent check stops addView from being called twice with the same tip
                    // view, which Android rejects with an exception.
                    if (tipView?.parent==null){
                        addView(tipView)
                    }
                    ForwardingLogger.info(
                        TAG,
                        "onAdImpressed adId:" + adInfo.adsourceId
                    )
                    AdTracker.trackImpression(adId, adInfo.extInfoMap)
                }

                override fun onAdClicked(view: ATNativeAdView, adInfo: ATAdInfo) {
                    ForwardingLogger.info(
                        TAG,
                        "onAdClicked adId:" + adInfo.adsourceId
                    )
                    AdTracker.trackClick(adId)
                }

                override fun onDeeplinkCallback(
                    view: ATNativeAdView,
                    adInfo: ATAdInfo,
                    isSuccess: Boolean
                ) {
                }
                //原生广告video播放结束的回调
                override fun onAdVideoEnd(view: ATNativeAdView) {
                    ForwardingLogger.info(TAG, "onAdVideoEnd")
                }

                override fun onAdVideoProgress(view: ATNativeAdView, progress: Int) {
                    ForwardingLogger.info(
                        TAG,
                        "onAdVideoProgress progress:$progress"
                    )
                }
                //原生广告video播放开始的回调
                override fun onAdVideoStart(view: ATNativeAdView) {
                    ForwardingLogger.info(TAG, "onAdVideoStart")
                }
            })
            // The close button detaches the SDK container from its parent and empties it. The ad
            // is not destroyed here, and this view keeps its visibility.
            currentNativeAd?.setDislikeCallbackListener(object : ATNativeDislikeListener() {
                override fun onAdCloseButtonClick(
                    adView: ATNativeAdView,
                    atAdInfo: ATAdInfo
                ) {
                    ForwardingLogger.info(
                        TAG,
                        "onAdClosed adId:" + atAdInfo.adsourceId
                    )
                    //关闭后移除
                    if (adView.parent != null) {
                        (adView.parent as ViewGroup).removeView(adView)
                        adView.removeAllViews()
                    }
                }
            })
            // The order matters here. The renderer fills prepareInfo and selfRenderView,
            // renderAdContainer puts that view into the container, and prepare then gets the
            // container with the filled prepareInfo.
            var prepareInfo: ATNativePrepareInfo? = null
            try {
                val nativeAd = currentNativeAd
                if (nativeAd != null) {
                    prepareInfo = ATNativePrepareInfo()
                    dialogRender?.renderAd(nativeAd, prepareInfo)
                    val selfRenderView = dialogRender?.selfRenderView
                    if (selfRenderView != null) {
                        currentNativeAd?.renderAdContainer(
                            atNativeAdView,
                            selfRenderView
                        )
                    }
                }

                currentNativeAd?.prepare(atNativeAdView, prepareInfo)
            } catch (e: Exception) {
                ForwardingLogger.info(
                    TAG,
                    "VideoFlowNativeUnifiedView render error:$e"
                )
                // Any render error hides both this view and the tip view, then returns before the
                // container is made visible.
                visibility = View.GONE
                tipView?.visibility = View.GONE
                return
            }

            // Runs only when rendering and prepare completed without an exception.
            atNativeAdView?.visibility = View.VISIBLE
        }
    }

    /**
     * The cached ad is shown only if the container exists; otherwise nothing happens.
     */
    fun showCachedAd(adId: String) {
        val availableAd = NativeAdCache.getAd(adId)
        val availableView = adView
        if (availableAd != null && availableView != null) {
            showAd(availableAd, availableView)
        }
    }

    /**
     * Only the bound ad is destroyed here; atNative and the views are kept.
     */
    override fun destroy() {
        currentNativeAd?.let {
            it.destory()
        }
    }

    /**
     * The steps run in this order: renderer, then container (which needs the renderer), then any
     * ad already available, then a new request.
     */
    override fun loadAd() {
        if (dialogRender == null) {
            dialogRender = NativeAdRenderer(ctx)
        }

        // On the first call only, the container is built and the view kept hidden until showAd
        // runs.
        if (adView == null) {
            reloadAdView()
            visibility = View.GONE
            tipView?.visibility = View.GONE
        }

        // A pending ad, queued while the view was detached or had no container, takes priority
        // over the cached one.
        val pendingAd = NativeAdCache.pollPendingAd(adId)
        if (pendingAd != null && adView != null) {
            ForwardingLogger.info(
                TAG,
                "pending ad show"
            )
            showAd(pendingAd, adView)
        } else {
            showCachedAd(adId)
        }

        atNative = ATNative(ctx, adId, this)

        // For example, -1 becomes MATCH_PARENT and a height of 0 becomes WRAP_CONTENT. Positive
        // pixel values pass unchanged into key_width and key_height.
        var mWidth = mediaViewWidthPx
        if (mWidth <= 0) {
            mWidth = ViewGroup.LayoutParams.MATCH_PARENT
        }
        var mHeight = mediaViewHeightPx
        if (mHeight <= 0) {
            mHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        val localExtra: MutableMap<String, Any> = HashMap()
        localExtra["key_width"] = mWidth
        localExtra["key_height"] = mHeight
        atNative?.setLocalExtra(localExtra)
        atNative?.makeAdRequest()
        AdTracker.trackLoadStart(adId)
    }

    /**
     * This always returns null, because this view shows ads through loadAd rather than building a
     * separate view here.
     */
    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?
    ): View? {
        return null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // onNativeAdLoaded reads this flag to decide whether to also queue the ad as pending.
        attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }

    /**
     * The failure is always tracked. If the cache still has an ad for adId, the view is left as it
     * is; otherwise status -925 is set and the view hidden.
     */
    override fun onNativeAdLoadFail(mAdError: AdError?) {
        AdTracker.trackLoadFail(adId, mAdError?.code, mAdError?.fullErrorInfo)
        if (NativeAdCache.getAd(adId) != null) {
            return
        }
        NativeAdCache.setStatus(adId, -925)
        visibility = View.GONE
        tipView?.visibility = View.GONE
    }

    override fun onNativeAdLoaded() {
        // The ad is cached under the source id from its adInfo. An ad without one is not stored
        // here.
        val currentAd = atNative?.nativeAd

        //将ad缓存起来，不论view在不在
        currentAd?.adInfo?.adsourceId?.let { sourceId ->
            NativeAdCache.putReadyAd(sourceId, currentAd)
        }

        AdTracker.trackLoaded(adId)

        // When the container is missing or the view is off screen, the ad is also queued so that
        // the next loadAd shows it first.
        if (adView == null || !attachToWindow) {
            if (currentAd != null) {
                NativeAdCache.addPendingAd(adId, currentAd)
            }
        }

        if (currentAd != null) {
            NativeAdCache.setStatus(adId, 925)

        }

        // showAd is called even when adView is null or the view is detached. With a null
        // currentAd, it only makes this view visible.
        showAd(currentAd, adView)
    }

    /**
     * Pause and resume are forwarded only to the bound ad; before any ad is shown, they do
     * nothing.
     */
    override fun pause() {
        currentNativeAd?.let {
            it.onPause()
        }
    }

    override fun resume() {
        currentNativeAd?.let {
            it.onResume()
        }
    }


}
