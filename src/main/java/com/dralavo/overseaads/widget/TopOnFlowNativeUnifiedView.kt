/*
 * Hosts one native ad in an ATNativeAdView inside this FrameLayout and reports clicks, impressions
 * and load results to AdAnalytics. refreshAdView creates the shared ad view and tip view and
 * attaches the ad view; until it runs, adView and tipView are null, so a loaded ad reaches showAd
 * with a null view. showAd detaches the ad view from any other parent, replaces the previous
 * NativeAd, wires the event and close listeners, then renders through dialogRender and calls
 * prepare. The ATNativeNetworkListener callbacks feed showAd: a loaded ad is cached by its ad
 * source id and shown, and a failed load falls back to an ad cached under adId.
 */
package com.dralavo.overseaads.widget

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
import com.anythink.nativead.api.NativeAd
import lib.ad.api.view.AdViewLifecycle
import lib.ad.common.cache.NativeAdCache
import lib.ad.common.cache.widget.TipViewFactory
import lib.ad.common.log.AdLogger
import lib.ad.common.render.DialogRender2
import lib.ad.common.report.event.AdAnalytics

/**
 * 用于信息流展示的视图
 *
 */
class TopOnFlowNativeUnifiedView : FrameLayout, AdViewLifecycle, ATNativeNetworkListener {
    private val TAG = "TopOnDialogNativeUnifiedView"
    private var atNative: ATNative? = null
    private val ctx: Context
    private var adView: ATNativeAdView? = null
    private var tipView: View? = null
    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow; onNativeAdLoaded reads it to
     * decide whether the loaded ad also goes into the adId cache.
     */
    private var attachToWindow: Boolean = false;

    // 当前的Ad
    private var currentNativeAd: NativeAd? = null

    // 视图渲染器
    private var dialogRender: DialogRender2? = null

    // 视图宽度
    private var mediaViewWidthPx: Int = -1

    // 视图高度
    private var mediaViewHeightPx: Int = -1
    // 加载Ad的adId
    private var adId: String = ""

    /**
     * Constructor for use from code: both sizes default to -1 and are passed on with null
     * attributes.
     */
    constructor(
        context: Context,
        mediaViewWidthPx: Int = -1,
        mediaViewHeightPx: Int = -1
    ) : this(context, null, mediaViewWidthPx, mediaViewHeightPx)

    /**
     * Every other constructor ends here, and this one only records the context in ctx.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        ctx = context
    }

    /**
     * Stores the media size and gives this view full parent width with content height.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        mediaViewWidthPx: Int,
        mediaViewHeightPx: Int
    ) : this(context, attrs, 0) {
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Creates the ad view and the tip view once and reuses them afterwards. The tip view is only
     * added to this layout when an impression arrives.
     */
    private fun getUnifiedNativeAdView(): ATNativeAdView? {
        if (adView == null)
            adView = ATNativeAdView(context)
        if (tipView == null)
            tipView = TipViewFactory.create(context)
        return adView
    }

    /**
     * 重建Ad容器视图
     */
    public fun refreshAdView() {
        // Clearing all children also removes a tip view added at impression, so the ad view is
        // left as the only child until the next impression.
        this.removeAllViews()
        adView = getUnifiedNativeAdView();
        updateAdLayout()
        addView(adView)
    }

    /**
     * Applies full width and content height to adView; while adView is null nothing changes.
     */
    fun updateAdLayout() {
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        adView?.apply {
            layoutParams = params
        }
    }

    /**
     * 将Ad的数据绑定到view上并展示
     */
    public fun showAd(_currentNativeAd: NativeAd?, _adView: ATNativeAdView?) {
        // This view and the tip view become visible before the null check, so a null ad still
        // leaves this container shown.
        visibility = View.VISIBLE
        tipView?.visibility = View.VISIBLE


        if (_currentNativeAd != null) {
            try {
                // A view can have only one parent, so _adView is taken out of any other ViewGroup
                // first. Any exception here is logged and binding continues.
                _adView?.let {
                    val _parent = it.parent
                    if (_parent != null && _parent != this && _parent is ViewGroup) {
                        AdLogger.log(
                            TAG,
                            "adView.parent this false, ${javaClass.name}"
                        )
                        (_parent as ViewGroup).removeView(it)
                    }
                }
            } catch (ex: Exception) {
                AdLogger.log(TAG, "FlowNativeUnifiedView showAd error:$ex")
            }

            // The old ad is destroyed only when a different instance arrives, so showing the same
            // NativeAd again keeps it alive.
            currentNativeAd?.let {
                if (it !== _currentNativeAd)
                    it.destory()
            }
            currentNativeAd = _currentNativeAd
            currentNativeAd?.setNativeEventListener(object : ATNativeEventExListener {
                override fun onAdClicked(view: ATNativeAdView, entity: ATAdInfo) {
                    // The log uses the ad source id, but the click is reported under this view's
                    // adId.
                    AdLogger.log(TAG, "onAdClicked adId:${entity.adsourceId}")
                    AdAnalytics.click(adId)
                }

                override fun onAdImpressed(view: ATNativeAdView, entity: ATAdInfo) {
                    // The parent check stops a second addView of the tip view when impressions
                    // repeat.
                    if (tipView?.parent == null)
                        addView(tipView)
                    AdLogger.log(TAG, "onAdImpressed adId:${adId}")
                    AdAnalytics.impression(adId)
                }

                override fun onAdVideoStart(view: ATNativeAdView) {
                    AdLogger.log(TAG, "onAdVideoStart")
                }

                override fun onAdVideoEnd(view: ATNativeAdView) {
                    AdLogger.log(TAG, "onAdVideoEnd")
                }

                override fun onAdVideoProgress(view: ATNativeAdView, progress: Int) {
                    AdLogger.log(TAG, "onAdVideoProgress progress:$progress")
                }

                // Deeplink results are ignored.
                override fun onDeeplinkCallback(view: ATNativeAdView, adInfo: ATAdInfo, isSuccess: Boolean) {
                }
            })

            currentNativeAd?.setDislikeCallbackListener(object : ATNativeDislikeListener() {
                override fun onAdCloseButtonClick(view: ATNativeAdView, entity: ATAdInfo) {
                    AdLogger.log(TAG, "onAdClosed adId:${entity.adsourceId}")
                    // Close removes the rendered ad view from its parent and empties it; this
                    // container and the tip view keep their visibility.
                    if (view.parent != null) {
                        (view.parent as ViewGroup).removeView(view)
                        view.removeAllViews()
                    }
                }
            })

            // A render failure is logged, and the ad view is then neither made visible nor
            // prepared.
            try {
                currentNativeAd?.renderAdView(_adView, dialogRender)
            } catch (e: Exception) {
                AdLogger.log(TAG, "FlowNativeUnifiedView renderAdView error:$e")
                visibility = View.GONE
                tipView?.visibility = View.GONE
                return
            }
            // Reached only after a successful render: the ad view is shown, then prepare receives
            // it together with the view built by dialogRender.createView().
            _adView?.visibility = View.VISIBLE
            currentNativeAd?.prepare(_adView, dialogRender?.createView(), null)
        }

    }

    /**
     * loadAd does nothing, and createAdView always returns null.
     */
    override fun loadAd(_adId: String) {

    }

    override fun createAdView(context: Context, width: Int, height: Int): View? {
        return null
    }

    /**
     * pause, resume and destroy first forward to the current ad, if any, and then run the
     * AdViewLifecycle implementation.
     */
    override fun pause() {
        currentNativeAd?.let {
            it.onPause()
        }
        super.pause()
    }

    override fun resume() {
        currentNativeAd?.let {
            it.onResume()
        }
        super.resume()
    }

    override fun destroy() {
        currentNativeAd?.let {
            it.destory()
        }
        super.destroy()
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
        // When atNative yields no ad, the method does nothing, and no success is reported either.
        val nativeAd = atNative?.nativeAd
        nativeAd?.let {
            // 缓存广告
            it.adInfo?.adsourceId?.let { adSourceId ->
                NativeAdCache[adSourceId] = it
            }

            // 记录加载成功
            AdAnalytics.loadSuccess(adId)

            // 加入到缓存中
            if (adView == null || !attachToWindow)
                // The ad is cached under adId only while there is no ad view or this view is off
                // the window; it is passed to showAd in every case.
                NativeAdCache.putCache(adId, it)
            // State 925 is set for adId whether or not the ad was cached.
            NativeAdCache.setState(adId, 925)
            showAd(it, adView)
            return
        }


    }

    override fun onNativeAdLoadFail(adError: AdError?) {
        // The failure is always reported. A cached ad under adId is shown in place of the failed
        // one, and only when none exists is state -925 set.
        AdAnalytics.loadFail(adId, adError?.code, adError?.fullErrorInfo)

        val nativeAd = NativeAdCache[adId]
        if (nativeAd != null) {
            showAd(nativeAd, adView)
            return
        }
        NativeAdCache.setState(adId, -925)
    }
}
