/*
 * Shows a banner ad. A call to render on the main thread inflates a small or large layout and
 * fills it either with HTML in a WebView or with native image and text fields. Render start,
 * success and error, shown, click and close events go to a BannerListener built from the request
 * id. Native content reports success at once, while HTML waits for onPageFinished and reports an
 * error instead if any load or HTTP error was seen first. The first time the window becomes
 * visible, the close button is scheduled after the unit setting's delay, and one shown check is
 * queued if rendering has already succeeded.
 */
package com.alrebex.core.banner

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.alrebex.open.R
import com.alrebex.rcommonlib.view.StarLevelView

import sdk.ad.AdError
import sdk.ad.config.setting.model.UnitSetting
import sdk.ad.config.setting.manager.SettingManager
import sdk.ad.internal.banner.BannerInfo
import sdk.ad.internal.banner.BannerListener
import sdk.ad.api.AdInfo
import sdk.ad.api.banner.RXBanner
import sdk.ad.api.banner.RXBannerEventListener
import sdk.ad.common.util.DensityUtil
import sdk.ad.common.image.ImageLoader
import sdk.ad.ui.util.ViewUtil
import sdk.ad.thread.HandlerUtil

/**
 * The constructor takes the request id and banner info before the usual view arguments, so the
 * view cannot be inflated from XML, which is why the lint warning is suppressed.
 */
@SuppressLint("ViewConstructor")
class RXBannerView @JvmOverloads constructor(
    pRequestId: String,
    pBannerInfo: BannerInfo,
    pContext: Context,
    set: AttributeSet? = null,
    i: Int = 0
) : ConstraintLayout(pContext, set, i), RXBanner {

    /**
     * Set on the first VISIBLE window change, so the delayed close button is scheduled only once.
     */
    @Volatile
    private var hasAttachedToWindow = false
    /**
     * Ensures the shown check is posted at most once, even if that check then reports nothing.
     */
    private var hasCallbackShown = false
    /**
     * Set by either WebView error callback and never reset, so one failed subresource turns the
     * whole render into an error.
     */
    private var hasRenderError = false
    /**
     * True after a reported success, and blocks any second render call.
     */
    @Volatile
    private var hasRendered = false
    /**
     * Only created when the banner has HTML content.
     */
    private var mAdmWebView: WebView? = null
    /**
     * Assigned in initView, so reading it before render throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mRootView: ViewGroup

    lateinit var mBannerInfo: BannerInfo
    lateinit var mRequestId: String

    /**
     * The lazy values read fields that init assigns, so they are safe to use after construction.
     */
    private val mAdInfo: AdInfo by lazy {
        AdInfo(mBannerInfo.unitId)
    }

    private val mRXBannerListener: BannerListener by lazy {
        BannerListener(mRequestId)
    }

    /**
     * The key is the unit id prefixed with "unit_", so unit 42 looks up "unit_42", and a missing
     * entry falls back to the default setting.
     */
    private val mSetting: UnitSetting by lazy {
        SettingManager.unitSetting("unit_" + mBannerInfo.unitId)
            ?: SettingManager.defaultSetting()
    }

    init {
        mBannerInfo = pBannerInfo
        mRequestId = pRequestId
    }

    /**
     * Nothing is reported if ViewUtil.isShown returns false, and onWindowVisibilityChanged will
     * not retry because hasCallbackShown is already set.
     */
    private fun callBackShown() {
        if (ViewUtil.isShown(this)) {
            mRXBannerListener.onShown(mBannerInfo, mAdInfo)
        }
    }

    /**
     * Calling inflate with this as root attaches the layout and returns this view, so mRootView is
     * the banner itself.
     */
    private fun initView() {
        // style 1 uses the small layout, styles 2 and 3 the large one
        mRootView = when(mBannerInfo.style) {
            1 -> {
                LayoutInflater.from(context).inflate(R.layout.roulax_banner_small, this)
            }
            2, 3 -> {
                LayoutInflater.from(context).inflate(R.layout.roulax_banner_large, this)
            }
            else -> {
                LayoutInflater.from(context).inflate(R.layout.roulax_banner_small, this)
            }
        } as ViewGroup

        if (mBannerInfo.html.isNotEmpty()) {
            mAdmWebView = WebView(context).apply {
                webViewClient = object : WebViewClient() {
                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

                    }

                    // onPageFinished can fire more than once, and hasRendered keeps success to a
                    // single report.
                    override fun onPageFinished(view: WebView?, url: String?) {
                        // a load error during rendering is reported instead of a successful render
                        if (hasRenderError) {
                            hasRendered = false
                            mRXBannerListener.onRenderError(mBannerInfo, mAdInfo, AdError.bidding(), mBannerInfo.style)
                            return
                        }
                        if (!hasRendered) {
                            hasRendered = true
                            mRXBannerListener.onRenderSuccess(mBannerInfo, this@RXBannerView, mBannerInfo.style)
                            // Only the HTML path sets visibility, and the native path leaves it as
                            // it is.
                            this@RXBannerView.visibility = View.VISIBLE
                        }
                    }

                    override fun onLoadResource(view: WebView?, url: String?) {

                    }

                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?
                    ) {
                        hasRenderError = true
                    }

                    override fun onReceivedHttpError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        errorResponse: WebResourceResponse?
                    ) {
                        hasRenderError = true
                    }

                    // Every navigation from the ad HTML is handed to an outside ACTION_VIEW handler
                    // when one exists, and returning true keeps the WebView on the banner.
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        // A non-Activity context cannot start an activity without
                        // FLAG_ACTIVITY_NEW_TASK.
                        if (context !is Activity) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // When no app handles the URI, the failure is swallowed and the tap is
                        // lost without any callback.
                        try {
                            context.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                        }
                        return true
                    }
                }
            }
            // The viewport tag is prepended so the HTML is laid out at the device width rather
            // than a desktop width.
            val meta = "<meta name=\"viewport\" content=\"target-densitydpi=device-dpi, width=device-width, initial-scale=1\">"
            var content = meta + mBannerInfo.html
            mAdmWebView?.loadData(content, "text/html", "utf-8")
            // Makes the HTML layer visible and adds the WebView so it fills that layer.
            mRootView.findViewById<ViewGroup>(R.id.roulax_layer_banner_adm).run {
                visibility = View.VISIBLE
                addView(mAdmWebView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
        } else {
            // In the native path the whole banner is one click target that reports onClick.
            mRootView.setOnClickListener {
                mRXBannerListener.onClick(mBannerInfo, mAdInfo)
            }
            // image type 2 shows only a single image
            if (mBannerInfo.imageType == 2) {
                mRootView.findViewById<ViewGroup>(R.id.roulax_layer_banner_single_img).visibility = View.VISIBLE
                val bannerImg = mRootView.findViewById<ImageView>(R.id.roulax_iv_single)
                loadImg(mBannerInfo.imageUrl, bannerImg)
            } else {
                // Style 1 uses the small layout and gets no icon or rating.
                if (mBannerInfo.style != 1) {
                    val iconImg = mRootView.findViewById<ImageView>(R.id.roulax_iv_banner_icon)
                    loadImg(mBannerInfo.iconUrl, iconImg)

                    val ratingTv = mRootView.findViewById<TextView>(R.id.roulax_tv_banner_rating)
                    ratingTv.text = "${mBannerInfo.rating}"

                    val slv = mRootView.findViewById<StarLevelView>(R.id.roulax_slv_banner_star)
                    // toInt truncates, so a rating of 4.7 draws 4 stars while the text shows
                    // "4.7".
                    slv.setStarCount(mBannerInfo.rating.toInt())
                }
                mRootView.findViewById<ViewGroup>(R.id.roulax_layer_banner_normal).visibility = View.VISIBLE
                val bannerImg = mRootView.findViewById<ImageView>(R.id.roulax_iv_banner_img)
                loadImg(mBannerInfo.imageUrl, bannerImg)

                val nameTv = mRootView.findViewById<TextView>(R.id.roulax_tv_banner_name)
                nameTv.text = mBannerInfo.name

                val introTv = mRootView.findViewById<TextView>(R.id.roulax_tv_banner_intro)
                introTv.text = mBannerInfo.intro

                if (mBannerInfo.style == 2) {
                    // A text size of zero hides the intro in style 2 while still setting its text.
                    introTv.setTextSize(0.0f)
                }

                val installTv = mRootView.findViewById<TextView>(R.id.roulax_btn_banner_install)
                installTv.text = mBannerInfo.buttonText
            }
        }

        // Native content renders synchronously, so success is reported before render returns.
        if (mBannerInfo.html.isEmpty()) {
            hasRendered = true
            mRXBannerListener.onRenderSuccess(mBannerInfo, this@RXBannerView, mBannerInfo.style)
        }
    }

    /**
     * The check for the ".gif" suffix is case-sensitive, so "a.GIF" is loaded as a static image.
     */
    private fun loadImg(url: String, iv: ImageView) {
        if (url.endsWith(".gif")) {
            ImageLoader.with(context).asGif().load(url).into(iv)
        } else {
            ImageLoader.with(context).load(url).into(iv)
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun showCloseBtn() {
        val ivClose = ImageView(context).apply {
            // ConstraintSet can only refer to views by id; generateViewId needs API 17, hence the
            // annotation.
            id = View.generateViewId()
            setOnClickListener {
                // Because mRootView is this view, a tap detaches the whole banner. onClose fires
                // only while it still has a parent, so later taps do nothing.
                val p = mRootView.parent
                if (p != null) {
                    val parent = p as ViewGroup
                    parent.removeView(mRootView)
                    mRXBannerListener.onClose(mBannerInfo, mAdInfo, null)
                }
            }
            setImageResource(R.drawable.ic_rsdk_banner_close)
        }
        // Styles 2 and 3 use the large layout.
        val is970 = mBannerInfo.style == 2 || mBannerInfo.style == 3
        // Sets the corner margin: 10.5 dp for the large layout and 3 dp for the small one.
        val margin = DensityUtil.dp2px(context, if (is970) 10.5f else 3.0f)
        val limitPercent = if (is970) 0.029f else 0.023f
        val bannerRootView = mRootView.findViewById<ConstraintLayout>(
            if (is970) R.id.roulax_layout_banner_large else R.id.roulax_layout_banner_small
        )
        bannerRootView.addView(ivClose)

        val constraintSet = ConstraintSet()
        constraintSet.clone(bannerRootView)

        constraintSet.constrainWidth(ivClose.id, ConstraintSet.MATCH_CONSTRAINT)
        constraintSet.constrainHeight(ivClose.id, ConstraintSet.MATCH_CONSTRAINT)
        // The width is a fraction of the container width, so 0.029 of a 1000 px container gives 29
        // px, and the 1:1 ratio makes the height match.
        constraintSet.constrainPercentWidth(ivClose.id, limitPercent)
        constraintSet.setDimensionRatio(ivClose.id, "1: 1")

        // close button corner: 1 top-start, 2 top-end, 3 bottom-end, 4 bottom-start
        when(mSetting.closePosition) {
            // Any other closePosition value connects no edges to the parent.
            1 -> {
                constraintSet.connect(ivClose.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, margin)
                constraintSet.connect(ivClose.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, margin)
            }
            2 -> {
                constraintSet.connect(ivClose.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, margin)
                constraintSet.connect(ivClose.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, margin)
            }
            3 -> {
                constraintSet.connect(ivClose.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, margin)
                constraintSet.connect(ivClose.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, margin)
            }
            4 -> {
                constraintSet.connect(ivClose.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, margin)
                constraintSet.connect(ivClose.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, margin)
            }
        }
        // Applies the new constraints to the container; until then the added button has none.
        constraintSet.applyTo(bannerRootView)
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            if (!hasAttachedToWindow) {
                // The setting is in seconds, so a showDelay of 3 posts the close button after 3000
                // ms.
                HandlerUtil.postDelayed({
                    showCloseBtn()
                }, mSetting.showDelay * 1000L)
            }
            hasAttachedToWindow = true
            // If rendering has not succeeded by this visibility change, no shown check is queued
            // until a later VISIBLE change.
            if (hasRendered && !hasCallbackShown) {
                hasCallbackShown = true
                // Posting runs the check after the current layout pass, when ViewUtil can judge
                // whether the view is shown.
                post { callBackShown() }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun render(style: Int) {
        // onRenderStart is reported even for calls that are then rejected.
        mRXBannerListener.onRenderStart(mBannerInfo, style)
        // Views and the WebView must be created on the main thread, so calls from other threads
        // get error 9015.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mRXBannerListener.onRenderError(mBannerInfo, mAdInfo, AdError("9015", "Please call render in main thread"), style)
            return
        }
        // A second call after success gets error 9015 rather than building the views again.
        if (hasRendered) {
            mRXBannerListener.onRenderError(mBannerInfo, mAdInfo, AdError("9015", "Has already rendered"), style)
            return
        }
        // The requested style is recorded before initView builds the layout.
        mBannerInfo.setRenderStyle(style)
        initView()
    }

    /**
     * Hands the listener to the lazily created BannerListener, which this call builds from
     * mRequestId if it does not exist yet.
     */
    override fun setRXBannerListener(pRXBannerEventListener: RXBannerEventListener) {
        mRXBannerListener.setListener(pRXBannerEventListener)
    }
}
