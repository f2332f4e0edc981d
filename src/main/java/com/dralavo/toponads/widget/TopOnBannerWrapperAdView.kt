/*
 * Hosts a TopOn ATBannerView inside a FrameLayout that stays GONE until a banner loads. The init
 * block adds the banner view and registers a one-shot global layout listener. loadBannerAd sets
 * the placement, installs the event listener, passes adaptive-size extras and starts the request.
 * adHasLoaded only ever takes the current value of initialLayoutComplete, so the first layout
 * always triggers a load, and loadAd loads again only after that layout. Listener callbacks feed
 * the logger and AdTracker, reveal the view on load and add the tip view on first show.
 */
package com.dralavo.toponads.widget

import ads.AdBannerView
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.anythink.banner.api.ATBannerExListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATNetworkConfirmInfo
import com.anythink.core.api.AdError
import com.dralavo.toponads.util.AdTipViewFactory
import quadalin.ForwardingLogger
import app.ads.tracker.AdTracker

/**
 * TopOn横幅广告的AdBannerView实现
 */
internal class TopOnBannerWrapperAdView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
) : FrameLayout(context, attrs, defStyleAttr), AdBannerView {

    private val TAG = "TopOnBannerWrapperAdView"

    private val ctx: Context = context
    private val adView: ATBannerView

    /**
     * Set by loadAd to whether the first layout had happened at the time of that call; read by the
     * layout listener.
     */
    private var adHasLoaded = false

    /**
     * Becomes true in the first global layout callback; after that, loadAd requests directly.
     */
    private var initialLayoutComplete = false
    private var tipView: View? = null

    private var adId: String? = null

    constructor(context: Context, adId: String) : this(context, null, adId)

    /**
     * The init block runs before adId is assigned here; the first request only happens after a
     * layout pass, and by then adId has been set.
     */
    constructor(context: Context, attrs: AttributeSet?, adId: String) : this(context, attrs, 0) {
        this.adId = adId
    }

    init {
        removeAllViews()
        // Hidden until onBannerLoaded, so an empty slot takes no space.
        setVisibility(GONE)
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setLayoutParams(layoutParams)
        adView = ATBannerView(context)
        addView(adView, layoutParams)
        // 获取根布局对应的ViewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Unregistering inside the callback makes the listener fire once; later layouts
                // never reload the banner.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (!initialLayoutComplete) {
                    initialLayoutComplete = true
                    if (!adHasLoaded) {
                        loadBannerAd()
                    }
                }
            }
        })
        tipView = AdTipViewFactory.createView(getContext())
    }


    fun loadBannerAd() {
        adView.setPlacementId(adId)
        // Recreates the tip view only if it is null, keeping the same instance for onBannerShow's
        // parent check.
        val tipView = this.tipView ?: AdTipViewFactory.createView(getContext()).also { this.tipView = it }
        adView.setBannerAdListener(object : ATBannerExListener {
            override fun onBannerLoaded() {
                ForwardingLogger.instance.info(TAG, "onBannerLoaded adId:$adId")
                AdTracker.trackLoaded(adId)
                setVisibility(VISIBLE);
            }

            override fun onBannerFailed(adError: AdError?) {
                ForwardingLogger.instance.info(
                    TAG, "onBannerFailed error:" + adError?.fullErrorInfo + ", adId:" + adId
                )
                // Errors without a code are logged but not tracked.
                adError?.code?.let {
                    AdTracker.trackError(adId, it, adError.fullErrorInfo)
                }
            }

            override fun onBannerClicked(entity: ATAdInfo?) {
                ForwardingLogger.instance.info(TAG, "onBannerClicked adId:$adId")
                AdTracker.trackClick(adId)
            }

            override fun onBannerShow(atAdInfo: ATAdInfo?) {
                // A view that already has a parent cannot be added again, so the tip view is added
                // only on the first show and reused after that.
                if (tipView?.getParent() == null) {
                    this@TopOnBannerWrapperAdView.addView(tipView)
                }
                AdTracker.trackImpression(adId, atAdInfo?.extInfoMap ?: null)
            }

            override fun onBannerClose(entity: ATAdInfo?) {
                ForwardingLogger.instance.info(TAG, "onBannerClose adId:$adId")
            }

            // Each refreshed banner is tracked as a new impression.
            override fun onBannerAutoRefreshed(entity: ATAdInfo?) {
                ForwardingLogger.instance.info(TAG, "onBannerAutoRefreshed adId:$adId")
                AdTracker.trackImpression(adId, entity?.extInfoMap ?: null)
            }

            override fun onBannerAutoRefreshFail(adError: AdError?) {
                ForwardingLogger.instance.info(
                    TAG, "onBannerAutoRefreshFail adId:$adId error:" + adError?.fullErrorInfo
                )
            }

            override fun onDeeplinkCallback(isSuccess: Boolean, entity: ATAdInfo?, isDeeplink: Boolean) {
                ForwardingLogger.instance.info(TAG, "onDeeplinkCallback adId:$adId")
            }

            override fun onDownloadConfirm(
                context: Context?, entity: ATAdInfo?, info: ATNetworkConfirmInfo?
            ) {
                ForwardingLogger.instance.info(TAG, "onDownloadConfirm adId:$adId")
            }
        })
        // Adaptive extras: the width is the display width in pixels, so on a 1080-pixel-wide
        // screen adaptive_width is 1080.
        val localMap = HashMap<String, Any>()
        localMap["adaptive_type"] = 0
        localMap["adaptive_orientation"] = 0
        localMap["adaptive_width"] = getResources().getDisplayMetrics().widthPixels
        adView.setLocalExtra(localMap)
        // The listener and extras are set before the request starts, so the request uses them and
        // its callbacks reach this view.
        adView.loadAd()
        AdTracker.trackLoad(adId)
    }

    override fun createAdView(
        context: Context, dialogLayoutRes: Int, adLayoutRes: Int,
        adId: String, nativeLoadAdResult: ((Boolean) -> Unit)?,
    ): View? {
        // This banner view builds no separate ad view, so callers get null.
        return null
    }

    override fun destroy() {
        // Only the banner view is released; pause and resume do nothing.
        adView.destroy()
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun loadAd() {
        adHasLoaded = this.initialLayoutComplete;
        if (this.initialLayoutComplete) {
            loadBannerAd()
        }
    }

}
