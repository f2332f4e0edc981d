/*
 * Shows a download progress dialog with a percentage and, optionally, a native ad. Progress is
 * kept in mProgress and pushed to the bar and label whenever those views exist; onCreate builds
 * the layout and applies the stored value again. If an ad id was given, onCreate also loads the ad
 * and registers the dismiss hook that destroys the loader. A failed load replaces the ad with a
 * fallback image that opens a web page.
 */
package com.ai.fly.biz.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import adloader.AdBannerView
import adservice.AdServiceFactory
import app.progress.ProgressHolder
import com.ai.fly.base.service.IndiaCheckService
import com.ai.fly.login.LoginService
import com.ai.fly.material.home.AaidHelper
import com.bumptech.glide.Glide
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.webview.WebViewService
import java.util.Locale
import com.ai.fly.R
import tv.athena.core.axis.Axis

class DownloadProgressDialog : Dialog, DialogInterface.OnDismissListener, ProgressHolder {


    private var gpAdLoader: AdBannerView? = null
    private var adId: String? = null
    private var targetAdView: View? = null

    /**
     * A theme of 0 lets Dialog fall back to the context's default dialog theme.
     */
    constructor(context: Context, adId: String?) : this(
        context,
        0,
        adId
    )

    constructor(context: Context, themeResId: Int, adId: String?) : super(
        context,
        themeResId
    ) {
        this.adId = adId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress_downlaod)
        findViewById<LinearLayout>(R.id.rootLl).layoutParams = FrameLayout.LayoutParams(
            (DensityUtil.getScreenWidth() * 0.8f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        // Applies progress set before the layout existed, because setProgress then only updated
        // mProgress.
        setProgress(mProgress)


        // A null or empty ad id skips both the ad and the dismiss hook.
        if (!TextUtils.isEmpty(adId)) {
            setOnDismissListener(this)
            loadAd()
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        gpAdLoader?.destroy()
    }

    /**
     * The value is stored apart from the views, so it survives calls made before onCreate and
     * getProgress can always return it.
     */
    private var mProgress = 0
    override fun getProgress(): Int {
        return mProgress
    }

    override fun setProgress(progress: Int) {
        mProgress = progress
        val progressBar: ProgressBar? = findViewById(R.id.circleProgressView)
        progressBar?.progress = progress
        val messageTv: TextView? = findViewById(R.id.messageTv)
        // For example, 42 is shown as "42%".
        messageTv?.text = String.format(Locale.getDefault(), "%d%%", progress)
    }

    fun loadAd() {
        if (Axis.getService(LoginService::class.java)?.isMember == true) {
            return
        }
        // Members get no ad, and neither do cases where the India check disables AdMob loading.
        if (Axis.getService(IndiaCheckService::class.java)?.admobAdLoadDisable() == true) {
            return
        }

        val adId = adId ?: return
        findViewById<FrameLayout>(R.id.adContainerFl).removeAllViews()
        gpAdLoader = AdServiceFactory.getInstance().getAdService()?.createDialogNativeUnifiedAdLoader()
        gpAdLoader?.let {
            // onAdLoad receives whether the ad loaded. On false, when the fallback image exists,
            // the container is hidden and a local image is shown; tapping it opens a browser page
            // that carries the device AAID.
            val adView = it.createAdView(context, adId = adId, onAdLoad = {
                if (!it && findViewById<ImageView>(R.id.iv_default_native_ad) != null) {
                    findViewById<FrameLayout>(R.id.adContainerFl).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_default_native_ad).visibility = View.VISIBLE
                    Glide.with(context)
                        .load(R.drawable.img_default_download_native_ad)
                        .into(findViewById<ImageView>(R.id.iv_default_native_ad))
                    findViewById<ImageView>(R.id.iv_default_native_ad).setOnClickListener {
                        Axis.getService(WebViewService::class.java)!!.gotoBrowser(
                            context as Activity,
                            "https://aios.example/scene?sk=YOUR_SCENE_KEY&lzdid=${AaidHelper.getAaid()}"
                        )
                    }
                } else {
                    // On success the ad container is shown again and the fallback image loses its
                    // click handler.
                    findViewById<FrameLayout>(R.id.adContainerFl).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_default_native_ad).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_default_native_ad).setOnClickListener(null)
                }
            })
            adView?.let {
                targetAdView = it
                it.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                findViewById<FrameLayout>(R.id.adContainerFl).addView(it)
                // Loading starts only after an ad view was created and attached.
                gpAdLoader?.loadAd()
            }
        }
    }

    override fun show() {
        // Membership is checked again at show time: for members, the ad view attached by loadAd is
        // hidden and removed from the container.
        if (Axis.getService(LoginService::class.java)?.isMember == true) {
            targetAdView?.let {
                it.visibility = View.GONE
                findViewById<FrameLayout>(R.id.adContainerFl).removeView(it)
            }
        }
        // Exceptions from super.show are caught and dropped, so a failed show leaves the dialog
        // unshown without throwing.
        try {
            super.show()
        } catch (e: Exception) {

        }
    }
}
