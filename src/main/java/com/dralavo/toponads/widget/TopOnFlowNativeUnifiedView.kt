/*
 * Shows a TopOn native feed ad inside a FrameLayout that is full width and as tall as its content.
 * loadAd builds a NativeAdFlowView renderer and takes the ATNativeAdView out of its layout. It
 * then shows any pending ad cached for adId and sends a new request with this view as the
 * listener. Load results arrive in onNativeAdLoaded or onNativeAdLoadFail, which update the cache
 * and send an ad into showAd to bind and prepare it. currentNativeAd holds the ad on display, and
 * destroy, pause and resume are forwarded to it; loadAd must run first, because it creates the
 * renderer and the container that showAd uses.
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
import ads.nativerender.NativeAdFlowView
import ads.AdBannerView
import app.ads.tracker.AdTracker
import quadalin.ForwardingLogger

/**
 *统一信息流广告
 */
class TopOnFlowNativeUnifiedView : FrameLayout, AdBannerView, ATNativeNetworkListener {
    private val TAG = "TopOnDialogNativeUnifiedView"

    /**
     * Set only in the three-argument constructor, which every other constructor chains to, so it
     * is assigned before loadAd builds the renderer and ATNative.
     */
    private val ctx: Context
    private var atNative: ATNative? = null
    private var adId = ""
    /**
     * onNativeAdLoaded reads this flag to decide whether a loaded ad is also kept as pending.
     */
    private var attachToWindow = false
    private var dialogRender: NativeAdFlowView? = null
    /**
     * The ad that is currently bound; showAd destroys the previous one when a different instance
     * arrives.
     */
    private var currentNativeAd: NativeAd? = null
    private var adView: ATNativeAdView? = null
    private var tipView: View? = null
    /**
     * Called with true on each load success and with false on each load failure, before any cache
     * fallback runs.
     */
    private var nativeLoadAdResult: ((Boolean) -> Unit)? = null
    /**
     * -1 means unset; loadAd maps any value of zero or below to MATCH_PARENT for width and to
     * WRAP_CONTENT for height.
     */
    private var mediaViewWidthPx = -1
    private var mediaViewHeightPx = -1
    //因为这个view高度不定，所以这个高度是Native的高度
    constructor(context: Context, mediaViewWidthPx: Int = -1,mediaViewHeightPx: Int = -1, adId: String, nativeLoadAdResult: ((Boolean) -> Unit)? = null) : this(context, null, mediaViewWidthPx,mediaViewHeightPx, adId, nativeLoadAdResult)

    constructor(context: Context, attrs: AttributeSet?, mediaViewWidthPx: Int,mediaViewHeightPx: Int, adId: String, nativeLoadAdResult: ((Boolean) -> Unit)? = null) : this(context, attrs, 0) {
        this.nativeLoadAdResult = nativeLoadAdResult
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        this.adId = adId
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.ctx = context
    }

    /**
     * Finds the ad container by R.id.native_ad_view inside the renderer's layout and creates the
     * tip view, each only once; the container stays null until loadAd has created the renderer.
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
     * Always returns null; the ad view is built by loadAd through rebuildAdView instead.
     */
    override fun createAdView(context: Context, mediaViewWidthPx: Int,mediaViewHeightPx: Int, adId: String, nativeLoadAdResult: ((Boolean) -> Unit)?): View? {
        return null
    }

    /**
     * Removes every child, including an attached tip view, then adds the ad container back with
     * new layout params.
     */
    fun rebuildAdView() {
        removeAllViews()
        adView = getUnifiedNativeAdView()
        updateLayoutParams()
        addView(adView)
    }

    fun updateLayoutParams() {
        //动态添加native广告(信息流广告)
        val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        adView?.layoutParams = lp
    }

    /**
     * The adView parameter shadows the field, and callers pass the field. Inside run, this is the
     * NativeAd, so this@TopOnFlowNativeUnifiedView names the frame.
     */
    fun showAd(atNativeAd: NativeAd?, adView: ATNativeAdView?) {
        visibility = View.VISIBLE
        tipView?.visibility = View.VISIBLE
        atNativeAd?.run {
            try {
                val parent = adView?.parent
                if (parent != null) {
                    // Only a parent other than this frame is detached from; a failure here is
                    // logged and rendering goes on.
                    if (parent != this@TopOnFlowNativeUnifiedView && parent is ViewGroup) {
                        ForwardingLogger.info(TAG, "adView.parent this false, " + TopOnFlowNativeUnifiedView::class.java.name)
                        parent.removeView(adView)
                    }
                }
            } catch (e: Exception) {
                ForwardingLogger.info(TAG, "FlowNativeUnifiedView showAd error:$e")
            }

            // Compared by identity, so showing the same ad again does not destroy it.
            if (currentNativeAd != null && currentNativeAd !== this) {
                currentNativeAd?.destory()
            }
            currentNativeAd = this
            setNativeEventListener(object : ATNativeEventExListener {
                override fun onAdImpressed(view: ATNativeAdView, entity: ATAdInfo) {
                    // The tip view is attached on impression, not when the ad is shown, and the
                    // parent check keeps repeated impressions from adding it twice.
                    if (tipView?.parent == null) {
                        addView(tipView)
                    }
                    ForwardingLogger.info(TAG, "onAdImpressed adId:$adId")
                    AdTracker.trackImpression(adId, entity.extInfoMap)
                }

                override fun onAdClicked(view: ATNativeAdView, entity: ATAdInfo) {
                    ForwardingLogger.info(TAG, "onAdClicked adId:${entity.adsourceId}")
                    AdTracker.trackClick(adId)
                }

                override fun onAdVideoStart(view: ATNativeAdView) {
                    ForwardingLogger.info(TAG, "onAdVideoStart")
                }

                override fun onAdVideoEnd(view: ATNativeAdView) {
                    ForwardingLogger.info(TAG, "onAdVideoEnd")
                }

                override fun onAdVideoProgress(view: ATNativeAdView, progress: Int) {
                    ForwardingLogger.info(TAG, "onAdVideoProgress progress:$progress")
                }

                override fun onDeeplinkCallback(view: ATNativeAdView, adInfo: ATAdInfo, isSuccess: Boolean) {
                }
            })
            currentNativeAd?.setDislikeCallbackListener(object : ATNativeDislikeListener() {
                override fun onAdCloseButtonClick(view: ATNativeAdView, entity: ATAdInfo) {
                    ForwardingLogger.info(TAG, "onAdClosed adId:${entity.adsourceId}")
                    // Closing removes the container from its parent and empties it, while the
                    // adView field still refers to it.
                    if (view.parent != null) {
                        (view.parent as ViewGroup).removeView(view)
                        view.removeAllViews()
                    }
                }
            })
            var prepareInfo: ATNativePrepareInfo? = null
            try {
                // Always true inside run, which only runs for a non-null ad.
                if (atNativeAd != null) {
                    prepareInfo = ATNativePrepareInfo()
                    /**
                     * 绑定原生渲染的视图
                     */
                    dialogRender?.bindAd(atNativeAd, prepareInfo)
                    // bindAd fills prepareInfo, and the self-render view is put into adView before
                    // prepare.
                    val gView: View? = dialogRender?.getSelfRenderView()
                    if (gView != null) {
                        //先添加到主View
                        currentNativeAd?.renderAdContainer(adView, gView)
                    }
                }
                // prepare still runs when selfRenderView is null. An exception from binding or
                // prepare is logged and hides this view.
                currentNativeAd?.prepare(adView, prepareInfo)
            } catch (e: Exception) {
                ForwardingLogger.info(TAG, "FlowNativeUnifiedView render error:$e")
                visibility = View.GONE
                tipView?.visibility = View.GONE
                // run is inline, so this return leaves showAd itself and adView is not made
                // visible.
                return
            }
            adView?.visibility = View.VISIBLE
        }
    }

    /**
     * Destroys the current ad but keeps the reference, so pause and resume still forward to it
     * afterwards.
     */
    override fun destroy() {
        if (currentNativeAd != null) {
            currentNativeAd?.destory()
        }
    }

    override fun loadAd() {
        if (dialogRender == null) {
            dialogRender = NativeAdFlowView(ctx)
        }
        adId = adId
        // The container is only rebuilt while it is null, so repeated calls reuse it.
        if (adView == null) {
            rebuildAdView()
        }
        //展示未展示成功的广告源
        var nativeAd = NativeAdCache.pollPendingAd(adId)
        // A pending ad is shown at once, before the new request's result arrives.
        if (nativeAd != null && adView != null) {
            ForwardingLogger.info(TAG, "pending ad show")
            showAd(nativeAd, adView)
        }
        // Each call makes a new ATNative that reports to this listener.
        atNative = ATNative(ctx, adId, this)
        // Example: a width of 0 becomes MATCH_PARENT (-1) and a height of 250 stays 250; both go
        // into the request as key_width and key_height.
        val w = if (mediaViewWidthPx <= 0) ViewGroup.LayoutParams.MATCH_PARENT else mediaViewWidthPx
        val h = if (mediaViewHeightPx <= 0) ViewGroup.LayoutParams.WRAP_CONTENT else mediaViewHeightPx
        val localParams = HashMap<String, Any>()
        localParams["key_width"] = w
        localParams["key_height"] = h
        atNative?.setLocalExtra(localParams)
        atNative?.makeAdRequest()
        AdTracker.trackLoadStart(adId)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }

    override fun onNativeAdLoadFail(error: AdError?) {
        nativeLoadAdResult?.invoke(false)
        AdTracker.trackLoadFail(adId, error?.code, error?.fullErrorInfo)
        // Falls back to an ad cached for adId; without one, the status becomes -925, the negative
        // of the value a successful load records.
        val atNativeAd = NativeAdCache.getAd(adId)
        if (atNativeAd != null) {
            showAd(atNativeAd, adView)
        } else {
            NativeAdCache.setStatus(adId, -925)
        }
    }

    override fun onNativeAdLoaded() {
        nativeLoadAdResult?.invoke(true)
        // Returns without showing anything if the loader gives no ad, even though the success
        // callback has already fired.
        val atNativeAd = atNative?.getNativeAd() ?: return
        val adsourceId = atNativeAd.getAdInfo()?.getAdsourceId()
        if (adsourceId != null) {
            // Ready ads are keyed by the ad source id, not by adId.
            NativeAdCache.putReadyAd(adsourceId, atNativeAd)
        }
        AdTracker.trackLoadSuccess(adId)
        //如果窗口未显示出来，则保存为pending广告
        if (adView == null || !attachToWindow) {
            NativeAdCache.addPendingAd(adId, atNativeAd)
        }
        NativeAdCache.setStatus(adId, 925)
        showAd(atNativeAd, adView)
    }

    /**
     * pause and resume reach only the current ad and do nothing while no ad has been shown.
     */
    override fun pause() {
        if (currentNativeAd != null) {
            currentNativeAd?.onPause()
        }
    }

    override fun resume() {
        if (currentNativeAd != null) {
            currentNativeAd?.onResume()
        }
    }
}
