/*
 * Shows a Facebook Audience Network native ad in a dialog-style layout behind the AdBannerView
 * interface. loadAd first puts up an ad from FbAdsCacheManager, a pending-show ad if there is one
 * and otherwise a cached one. It then starts a new NativeAd load, whose listener inflates the new
 * ad, caches it and records a load status, or falls back to a cached ad on error. inflateAd
 * rebuilds the whole child layout for each ad, sizes the media area through adjustMediaLayout,
 * registers the clickable views and makes the view visible. attachToWindow, kept by the attach
 * callbacks, decides whether a newly loaded ad is also stored as pending-show.
 */
package com.dralavo.overseaads.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.dralavo.overseaads.R
import com.dralavo.overseaads.util.ClickInterceptConfig
import com.dralavo.overseaads.util.DisplayUtils
import com.dralavo.overseaads.util.FbAdsCacheManager
import app.ads.bridge.LogBridge
import ads.FbNativeAdListener
import ads.AdBannerView
import app.ads.tracker.AdTracker

class FbDialogNativeUnifiedView : FrameLayout, AdBannerView {

    companion object {
        const val TAG = "FbDialogNativeUnifiedView"
    }

    private var adId: String? = null

    private var adView: NativeAdLayout? = null

    /**
     * The ad created by the latest loadAd call; load results for any other ad are ignored, and
     * destroy releases this one.
     */
    private var nativeAd: NativeAd? = null
    private var attachToWindow: Boolean = false
    /**
     * Media view of the layout currently inflated; it is destroyed before each re-inflation and in
     * destroy.
     */
    private var nativeAdMedia: MediaView? = null
    /**
     * Requested media size in pixels. A value of 0 or less falls back in adjustMediaLayout: the
     * width to WRAP_CONTENT and the height to 100 dp.
     */
    private var mediaViewWidthPx = ViewGroup.LayoutParams.MATCH_PARENT
    private var mediaViewHeightPx = -1

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, adId: String?) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.adId = adId
    }

    /**
     * Chains to the media-size constructor with both sizes -1, and from there to the primary
     * constructor with attrs null and defStyleAttr 0.
     */
    constructor(context: Context) : this(context, adId = null, callback = null)

    constructor(
        context: Context,
        mediaViewWidthPx: Int = -1,
        mediaViewHeightPx: Int = -1,
        adId: String?,
        callback: ((Boolean) -> Unit)?
    ) : this(
        context,
        null,
        mediaViewWidthPx,
        mediaViewHeightPx,
        adId,
        callback
    )

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        mediaViewWidthPx: Int,
        mediaViewHeightPx: Int,
        adId: String?,
        callback: ((Boolean) -> Unit)?
    ) : this(
        context,
        attrs,
        0,
        adId
    ) {
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Starts hidden, and inflateAd makes it visible.
        visibility = View.GONE
    }

    fun inflateAd(nativeAd: NativeAd?) {
        if (nativeAd == null) {
            visibility = View.GONE
            return
        }

        // Releases the previous ad's media view before its layout is thrown away.
        nativeAdMedia?.destroy()

        // Detaches the incoming ad from any view it was registered with earlier, since a cached ad
        // may already have been shown, before it is registered again below.
        nativeAd.unregisterView()

        // Add the Ad view into the ad container.
        removeAllViews()
        // Inflated with no root, so it has no layout params until adjustMediaLayout sets them.
        // That call has to come before addView, or FrameLayout would give the child default params
        // in place of MATCH_PARENT by WRAP_CONTENT.
        adView = FrameLayout.inflate(
            context,
            R.layout.ad_fb_dialog_native_unified,
            null
        ) as NativeAdLayout

        adjustMediaLayout()

        addView(adView)

        // Add the AdOptionsView
        val ad_choices_container: LinearLayout? = adView?.findViewById(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(context, nativeAd, adView)
        ad_choices_container?.removeAllViews()
        ad_choices_container?.addView(adOptionsView, 0)
        // These are declared non-null, so a layout that lacks any of these ids throws here.
        val nativeAdIcon: MediaView = adView!!.findViewById(R.id.native_ad_icon)
        val nativeAdTitle: TextView = adView!!.findViewById(R.id.native_ad_title)
        nativeAdMedia = adView!!.findViewById(R.id.native_ad_media)
        val nativeAdBody: TextView = adView!!.findViewById(R.id.native_ad_body)
        val sponsoredLabel: TextView = adView!!.findViewById(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction: TextView = adView!!.findViewById(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdTitle.text = nativeAd.advertiserName
        nativeAdBody.text = nativeAd.adBodyText
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.visibility =
            if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeAd.adCallToAction
        sponsoredLabel.text = nativeAd.sponsoredTranslation

        // Create a list of clickable views
        val clickableViews: MutableList<View> = java.util.ArrayList()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        clickableViews.add(nativeAdBody)
        clickableViews.add(sponsoredLabel)
        // The media view is clickable only when the layout has one; the icon is always added.
        nativeAdMedia?.run {
            clickableViews.add(this)
        }

        clickableViews.add(nativeAdIcon)

        // Register the clickable views to listen for clicks.
        nativeAd.registerViewForInteraction(
            adView,
            nativeAdMedia,
            nativeAdIcon,
            clickableViews
        )

        visibility = View.VISIBLE

        // Applies only when the layout contains the wrapper. It passes true to childClickDisable
        // when ClickInterceptConfig is not enabled and false when it is.
        adView!!.findViewById<GpClickInterceptOptLayout>(R.id.mediaAreaFlWrapper)?.apply {
            childClickDisable(!ClickInterceptConfig.isEnabled())
        }

        LogBridge.info(TAG, "DialogNative inflateAd adId:${nativeAd.placementId}")
    }

    /**
     * 适配 媒体区域视图
     */
    fun adjustMediaLayout() {
        // Runs inside inflateAd after each inflation, and changes nothing while adView is null.
        // Example: sizes 600 and -1 give a media area 600 px wide and 100 dp high, with an 8 dp
        // top margin.
        val lpParent = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        adView?.layoutParams = lpParent

        adView?.findViewById<FrameLayout>(R.id.mediaAreaFl)?.also {
            val lpMedia = LinearLayout.LayoutParams(
                if (mediaViewWidthPx > 0) mediaViewWidthPx else LinearLayout.LayoutParams.WRAP_CONTENT,
                if (mediaViewHeightPx > 0) mediaViewHeightPx else DisplayUtils.dpToPx(100f)
            )
            lpMedia.topMargin = DisplayUtils.dpToPx(8f)
            it.layoutParams = lpMedia
        }
    }

    fun showCachedAd(adId: String?) {
        if (adId == null) {
            visibility = View.GONE
            return
        }

        // If this returns null, nothing changes.
        val cachedAd: NativeAd? = FbAdsCacheManager.instance.getAdOrRandom(adId)
        val nativeAdLayout: NativeAdLayout? = adView
        // A cached ad replaces the content only when a layout is already inflated; while adView is
        // still null, this returns without showing anything.
        if (cachedAd != null && nativeAdLayout != null) {
            inflateAd(cachedAd)
            LogBridge.info(TAG, "DialogNative showCacheAd adId:$adId")
        }
    }

    override fun destroy() {
        // Releases the media view, then unregisters and destroys the ad from the latest loadAd, in
        // that order.
        nativeAdMedia?.destroy()
        nativeAd?.unregisterView()
        nativeAd?.destroy()
    }


    override fun loadAd() {
        val adId = this.adId
        if (adId == null) {
            visibility = View.GONE
            return
        }
        AdTracker.trackRequest(adId)

        // A pending-show ad comes first. Otherwise showCachedAd tries the general cache, which
        // shows something only when a layout is already inflated.
        val hasCachedAd: NativeAd? = FbAdsCacheManager.instance.getPendingShowAd(adId)
        if (hasCachedAd != null) {
            inflateAd(hasCachedAd)
        } else {
            showCachedAd(adId)
            LogBridge.info(TAG, "DialogNative showCacheAd adId:$adId")
        }

        // Replaces the field, so onAdLoaded below ignores results from any load that an earlier
        // call started.
        nativeAd = NativeAd(context, adId)

        val loadAdListener = object : FbNativeAdListener() {
            override fun onAdClicked(ad: Ad?) {
                super.onAdClicked(ad)
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                super.onError(ad, adError)
                // Hidden first; showCachedAd below makes the view visible again only if it
                // inflates a cached ad.
                visibility = View.GONE

                LogBridge.info(
                    "FbNativeAdListener",
                    "DialogNative onError---ad--" + ad?.placementId + "---errorMSg---" + adError?.errorMessage
                )

                val cachedAd2: NativeAd? = FbAdsCacheManager.instance.getAdOrRandom(this@FbDialogNativeUnifiedView.adId)
                if (cachedAd2 != null) {
                    showCachedAd(this@FbDialogNativeUnifiedView.adId)
                } else {
                    // Records the failure status for this adId only when no cached ad was
                    // available.
                    FbAdsCacheManager.instance.setLoadStatus(this@FbDialogNativeUnifiedView.adId, -925)
                }
            }

            override fun onLoggingImpression(ad: Ad?) {
                super.onLoggingImpression(ad)
            }

            override fun onAdLoaded(ad: Ad?) {
                super.onAdLoaded(ad)
                // Skips results that are not for the current nativeAd, for example a load started
                // before a later loadAd replaced the field.
                if (nativeAd == null || nativeAd != ad) {
                    visibility = View.GONE
                    return
                }
                // An ad that the SDK reports as invalidated is hidden instead of shown.
                if (nativeAd!!.isAdInvalidated()) {
                    visibility = View.GONE
                    return
                }
                inflateAd(nativeAd!!)
                // Cached under the placement id the ad reports, while the pending-show and status
                // entries below use this view's adId.
                ad?.placementId?.let { FbAdsCacheManager.instance.putAd(it, nativeAd!!) }
                // inflateAd has just set adView, so this depends on attachToWindow: a detached
                // view keeps the ad as pending-show, and the next loadAd picks it up through
                // getPendingShowAd.
                if (adView == null || !attachToWindow) {
                    FbAdsCacheManager.instance.putPendingShowAd(
                        this@FbDialogNativeUnifiedView.adId,
                        nativeAd!!
                    )
                }
                ad?.apply {
                    FbAdsCacheManager.instance.setLoadStatus(
                        this@FbDialogNativeUnifiedView.adId,
                        925
                    )
                }

                LogBridge.info(
                    "FbNativeAdListener",
                    "DialogNative onAdLoaded---ad--" + ad?.placementId
                )
            }
        }

        // Builds a load config that carries the listener above and starts the asynchronous load on
        // the new ad.
        nativeAd?.apply {
            this?.buildLoadAdConfig()?.let { buildLoadConfig ->
                loadAdListener.let { withAdListener ->
                    buildLoadConfig.withAdListener(withAdListener)?.build()?.let { this.loadAd(it) }
                }
            }
        }
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only onAdLoaded reads this, to decide whether a loaded ad is also stored as
        // pending-show.
        attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }

    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?
    ): View? {
        // Always returns null and uses none of its arguments.
        return null
    }
}
