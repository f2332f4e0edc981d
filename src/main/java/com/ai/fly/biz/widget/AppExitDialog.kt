/*
 * Shows a two-button exit confirmation dialog that also hosts a native ad for non-members.
 * Construction sets the layout, sizes it, wires both buttons and starts the ad. Button taps go to
 * a listener set by the caller, as negative or positive. Dismissing the dialog destroys the ad
 * loader that loadAd created.
 */
package com.ai.fly.biz.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import adloader.AdBannerView
import app.ads.AdIdConfig
import adservice.AdServiceFactory
import com.ai.fly.R
import com.ai.fly.login.LoginService
import com.dralavo.commonutil.util.DensityUtil
import tv.athena.core.axis.Axis

class AppExitDialog @JvmOverloads constructor(context: Context, themeResId: Int = R.style.ProActionDialogTheme) :
    Dialog(context, themeResId), View.OnClickListener, DialogInterface.OnDismissListener {

    private var btnClickListener: DialogInterface.OnClickListener? = null

    private var gpAdLoader: AdBannerView? = null

    init {
        setContentView(R.layout.dialog_app_exit)
        // The root is 80% of screen width: for example, 1080 px gives 864 px. Its height wraps the
        // content.
        findViewById<LinearLayout>(R.id.rootLl).layoutParams = FrameLayout.LayoutParams(
            (DensityUtil.getScreenWidth() * 0.8f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        findViewById<TextView>(R.id.negativeTv).setOnClickListener(this)
        findViewById<TextView>(R.id.positiveTv).setOnClickListener(this)
        // Registering itself lets onDismiss free the ad loader; setting another dismiss listener
        // later replaces this one.
        setOnDismissListener(this)

        loadAd()
    }

    fun loadAd() {
        // Members get no ad, and without an exit-dialog ad id the method also returns before
        // touching the container.
        if (Axis.getService(LoginService::class.java)?.isMember == true) {
            return
        }

        val adId = AdIdConfig.getAdmobIds()?.appExitDialogAdId ?: return
        // Clearing first keeps repeated calls from stacking ad views in the container.
        findViewById<FrameLayout>(R.id.adContainerFl).removeAllViews()
        gpAdLoader =
            AdServiceFactory.getInstance().getAdService()?.createDialogNativeUnifiedAdLoader()
        gpAdLoader?.let {
            val adView = it.createAdView(context, adId = adId)
            adView?.let {
                it.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                findViewById<FrameLayout>(R.id.adContainerFl).addView(it)
            }
        }
        // Loading starts whenever a loader exists, even if no ad view was created.
        gpAdLoader?.loadAd()
    }

    /**
     * This only forwards the tap, so the dialog stays open unless the registered listener
     * dismisses it; with no listener set, taps do nothing.
     */
    override fun onClick(v: View) {
        if (v == findViewById<TextView>(R.id.negativeTv)) {
            btnClickListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
        } else if (v == findViewById<TextView>(R.id.positiveTv)) {
            btnClickListener?.onClick(this, DialogInterface.BUTTON_POSITIVE)
        }
    }

    fun setBtnClickListener(listener: DialogInterface.OnClickListener) {
        this.btnClickListener = listener
    }

    override fun onDismiss(dialog: DialogInterface?) {
        gpAdLoader?.destroy()
    }
}
