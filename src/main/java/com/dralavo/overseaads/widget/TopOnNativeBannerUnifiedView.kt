/*
 * Shows one native ad as a banner in an ATNativeAdView inside this FrameLayout, starting hidden
 * and reporting clicks, impressions and load results to AdAnalytics. refreshAdView creates the
 * shared ad view and tip view and attaches the ad view. showAd detaches the ad view from any other
 * parent, swaps out the previous NativeAd, wires the listeners, renders through a BannerRender and
 * calls prepare. Ads come from the ATNativeNetworkListener callbacks or, through showCachedAd,
 * from NativeAdCache, and a failed load with nothing cached hides the view. pause, resume and
 * destroy forward to the current ad before the AdViewLifecycle implementation.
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
import lib.ad.common.render.BannerRender
import lib.ad.common.report.event.AdAnalytics

class TopOnNativeBannerUnifiedView : FrameLayout, AdViewLifecycle, ATNativeNetworkListener {
    private val TAG = "TopOnDialogNativeUnifiedView"
    private val ctx: Context
    private var adView: ATNativeAdView? = null
    private var tipView: View? = null
    private var atNative: ATNative? = null

    // 当前的Ad
    private var currentNativeAd: NativeAd? = null

    // 视图渲染器
    private var dialogRender: BannerRender? = null

    // 视图宽度
    private var mediaViewWidthPx: Int = -1

    // 视图高度
    private var mediaViewHeightPx: Int = -1

    /**
     * Kept in step with window attachment, and used by onNativeAdLoaded to choose whether the ad
     * is also cached under adId.
     */
    private var attachToWindow: Boolean = false;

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

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Every other constructor reaches this one, which only records the context.
        ctx = context
    }

    /**
     * 创建一个广告控件
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        mediaViewWidthPx: Int,
        mediaViewHeightPx: Int
    ) : this(context, attrs, 0) {
        // Stores the media size, then sizes this view to full width and content height. The
        // container starts hidden, and showAd is what makes it visible.
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        visibility = View.GONE
        tipView?.visibility = View.GONE
    }

    /**
     * Builds the ad view and the tip view the first time and returns the same ad view on later
     * calls.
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
        // Removing all children drops any tip view added at impression, so after this the ad view
        // is the only child.
        this.removeAllViews()
        adView = getUnifiedNativeAdView();
        updateAdLayout()
        addView(adView)
    }

    /**
     * Gives adView full width and content height; while adView is null nothing changes.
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
        // Visibility is set before the null check, so even a null ad makes this hidden container
        // visible.
        visibility = View.VISIBLE
        tipView?.visibility = View.VISIBLE


        if (_currentNativeAd != null) {
            try {
                // _adView is removed from any other ViewGroup so that it has only one parent.
                // Exceptions are logged and do not stop the binding.
                _adView?.let {
                    val _parent = it.parent
                    if (_parent != null && _parent != this && _parent is ViewGroup) {
                        AdLogger.log(TAG, "adView.parent this false, ${javaClass.name}")
                        (_parent as ViewGroup).removeView(it)
                    }
                }
            } catch (ex: Exception) {
                AdLogger.log(TAG, "NativeBannerUnifiedView showAd error:$ex")
            }

            // The previous ad is destroyed only if a different instance replaces it; rebinding the
            // same ad keeps it.
            currentNativeAd?.let {
                if (it !== _currentNativeAd)
                    it.destory()
            }
            currentNativeAd = _currentNativeAd
            currentNativeAd?.setNativeEventListener(object : ATNativeEventExListener {
                override fun onAdClicked(view: ATNativeAdView, entity: ATAdInfo) {
                    AdLogger.log(TAG, "onAdClicked adId:${entity.adsourceId}")
                    // Clicks are reported under this view's adId, not under the source id that is
                    // logged.
                    AdAnalytics.click(adId)
                }

                override fun onAdImpressed(view: ATNativeAdView, entity: ATAdInfo) {
                    // The tip view is added on the first impression and skipped while it already
                    // has a parent.
                    if (tipView?.parent == null)
                        addView(tipView)
                    AdLogger.log(TAG, "onAdImpressed adId:${entity.adsourceId}")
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

                // Deeplink outcomes are not handled.
                override fun onDeeplinkCallback(view: ATNativeAdView, adInfo: ATAdInfo, isSuccess: Boolean) {
                }
            })


            currentNativeAd?.setDislikeCallbackListener(object : ATNativeDislikeListener() {
                override fun onAdCloseButtonClick(view: ATNativeAdView, entity: ATAdInfo) {
                    AdLogger.log(TAG, "onAdClosed adId:$adId")
                    // Close detaches and empties only the ad view, and this container stays
                    // visible.
                    if (view.parent != null) {
                        (view.parent as ViewGroup).removeView(view)
                        view.removeAllViews()

                    }
                }
            })

            // An exception from rendering is logged and hides this view before prepare runs.
            try {
                currentNativeAd?.renderAdView(_adView, dialogRender)
            } catch (e: Exception) {
                AdLogger.log(TAG, "NativeBannerUnifiedView renderAdView error:$e")
                visibility = View.GONE
                tipView?.visibility = View.GONE
                return
            }
            // Runs only after renderAdView succeeds: the ad view becomes visible, and prepare gets
            // it along with the view from dialogRender.createView().
            _adView?.visibility = View.VISIBLE
            currentNativeAd?.prepare(_adView, dialogRender?.createView(), null)
        }

    }

    /**
     * loadAd has no body, and createAdView returns null.
     */
    override fun loadAd(_adId: String) {

    }

    override fun createAdView(context: Context, width: Int, height: Int): View? {
        return null
    }

    /**
     * The adId parameter shadows the field. Nothing happens unless the cache holds an ad for it
     * and refreshAdView has already created adView.
     */
    public fun showCachedAd(adId: String) {
        var nativeAd = NativeAdCache.get(adId)
        // The field is copied into a local so that the null check below lets it be used as
        // non-null.
        var adView = adView
        if (nativeAd == null || adView == null)
            return

        showAd(nativeAd, adView)
    }

    /**
     * The current ad is paused, resumed or destroyed before the AdViewLifecycle implementation
     * runs.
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

    /**
     * Attachment state is read when a loaded ad arrives.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }

    override fun onNativeAdLoaded() {
        // A null ad skips the source-id cache, but success is still reported below.
        val nativeAd = atNative?.nativeAd
        nativeAd?.let {
            // 缓存广告
            it.adInfo?.adsourceId?.let { adSourceId ->
                NativeAdCache[adSourceId] = it
            }
        }

        // 记录加载成功
        AdAnalytics.loadSuccess(adId)

        // 加入到缓存中
        if ((adView == null || !attachToWindow) && nativeAd != null)
            // Caching under adId happens only when there is an ad and either no ad view exists or
            // this view is off the window.
            NativeAdCache.putCache(adId, nativeAd)

        if (nativeAd != null)
            NativeAdCache.setState(adId, 925)
        // showAd also runs with a null ad, and in that case it only makes this view and the tip
        // view visible.
        showAd(nativeAd, adView)
    }

    override fun onNativeAdLoadFail(adError: AdError?) {
        // The failure is always reported. If an ad is cached under adId the method returns and
        // leaves visibility as it is; otherwise state -925 is set and the view is hidden.
        AdAnalytics.loadFail(adId, adError?.code, adError?.fullErrorInfo)
        val nativeAd = NativeAdCache[adId]
        if (nativeAd == null)
            NativeAdCache.setState(adId, -925)
        else
            return

        visibility = View.GONE
        tipView?.visibility = View.GONE
    }
}
