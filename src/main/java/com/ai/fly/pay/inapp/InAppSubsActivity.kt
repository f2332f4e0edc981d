/*
 * Subscription purchase screen: onCreate reads the start_by extra and reports a show event,
 * initData shows a loading view and asks the view model for goods, and the observed result either
 * ends the screen with a toast or installs banner and subscribe fragments. Once goods are loaded,
 * the back key and the close icon show an exit dialog instead of leaving. After that dialog is
 * dismissed, the next close leaves at once. The dialog's buttons either start a purchase through
 * the subscribe fragment or finish the activity.
 */
package com.ai.fly.pay.inapp

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import analytics.Analytics
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.pay.R
import com.ai.fly.pay.inapp.banner.BannerFragment
import com.ai.fly.pay.inapp.banner.Video
import com.ai.fly.pay.inapp.subscribe.SubGoodsViewModel
import com.ai.fly.pay.inapp.subscribe.SubscribeFragment
import com.ai.fly.pay.inapp.widget.PayExitDialog
import com.bi.basesdk.pojo.MoreInfo
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.log.Logger
import com.dralavo.webview.WebViewService
import com.dralavo.commonutil.util.ToastUtil
import tv.athena.core.axis.Axis
import tv.athena.util.NetworkUtils

class InAppSubsActivity : BizBaseActivity(), View.OnClickListener {

    /**
     * Stays -1 when the launch intent has no start_by extra; it goes into analytics and is handed
     * to SubscribeFragment.
     */
    private var startBy = -1

    private val layoutId = R.layout.pay_in_app_subs_activity
    private var bannerFragment :BannerFragment? = null
    private var subscribeFragment: SubscribeFragment? = null
    private var payExitDialog: PayExitDialog? = null
    /**
     * Set by any dismissal of the exit dialog, including the one after a purchase tap; from then
     * on close and back leave without showing the dialog again.
     */
    private var exitDismissed = false

    companion object {
        /**
         * Launches for a result under the caller's requestCode and stores startBy under the same
         * "start_by" key that onCreate reads.
         */
        fun start(activity: Activity, requestCode: Int, startBy: Int) {
            val intent = Intent(activity, InAppSubsActivity::class.java).putExtra("start_by", startBy)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private val goodsViewModel: SubGoodsViewModel by lazy {
        ViewModelProvider(this).get(SubGoodsViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initData(bundle: Bundle?) {
        showLoadingView()
        goodsViewModel.loadSubGoods()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.privacyTv).setOnClickListener(this)
        findViewById<TextView>(R.id.subPrivacyTv).setOnClickListener(this)
        findViewById<ImageView>(R.id.closeIv).setOnClickListener(this)
        findViewById<ImageView>(R.id.volumeIv).setOnClickListener(this)

        // Each emission runs handleGoodsResult again, which either finishes or replaces both
        // fragments.
        goodsViewModel.goodsLiveData.observe(this,{
            handleGoodsResult(it)
        })
    }

    override fun initView(bundle: Bundle?) {
        // A selected icon means muted: the volume toggle sends setVolume(0) while it is selected.
        findViewById<ImageView>(R.id.volumeIv).isSelected = true
    }

    override fun onClick(view: View?) {
        when {
            view == findViewById<TextView>(R.id.subPrivacyTv) ->  Axis.getService(WebViewService::class.java)?.toTermsOfUse(this)
            view == findViewById<TextView>(R.id.privacyTv) ->  Axis.getService(WebViewService::class.java)?.toPrivacyPolicy(this,
                    privacyPolicyUrl())
            view == findViewById<ImageView>(R.id.closeIv) -> {
                // finish() does not return here; with null goods showExitDialog does nothing,
                // because its let is skipped, so only the finish takes effect.
                if (goodsViewModel.goodsLiveData.value == null) finish()
                if (exitDismissed) finish() else {
                    // Keeps a single dialog on screen; a repeated tap while it is showing does
                    // nothing.
                    if (payExitDialog == null || payExitDialog?.isShowing != true) { showExitDialog() }
                }}
            view == findViewById<ImageView>(R.id.volumeIv) -> {
                val volumeIv = findViewById<ImageView>(R.id.volumeIv)
                volumeIv.isSelected = !volumeIv.isSelected
                // Unmuting passes the music stream volume times 1000, so a stream volume of 7
                // gives setVolume(7000).
                if (volumeIv.isSelected) bannerFragment?.setVolume(0) else {
                    val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    bannerFragment?.setVolume((currVolume * 1000))
                }
            }
        }
    }

    private fun onExitDialogDismissed(di: DialogInterface) {
        exitDismissed = true
    }
    @Suppress("UNUSED_PARAMETER")
    private fun onExitDialogButtonClicked(di: DialogInterface, i: Int) {
        when (i) {
            DialogInterface.BUTTON_POSITIVE -> {
                trackExitButton(2)
                subscribeFragment?.buyNow()
                payExitDialog?.dismiss() }
            DialogInterface.BUTTON_NEGATIVE -> {
                trackExitButton(1)
                finish()
            }
            // button code reported by PayExitDialog
            -99 -> {
                trackExitButton(3)
                finish()
            }
        }
    }

    private fun trackExitButton(i: Int) {
        val extras = HashMap<String, String>()
        extras["btnTag"] = i.toString()
        Analytics.getInstance().reportEvent("SubPayExitDialogBtnClick", "", extras)
    }

    private fun showExitDialog() {
         goodsViewModel.goodsLiveData.value?.let {
             // Selection info and goods come from the subscribe fragment and are null if it has
             // not been created yet; the listeners are attached before show so no dismissal is
             // missed.
             payExitDialog = PayExitDialog(this, it.pics, subscribeFragment?.getSelectedInfo(), subscribeFragment?.getSelectedGoods())
             payExitDialog?.setOnDismissListener(::onExitDialogDismissed)
             payExitDialog?.setBtnClickListener(::onExitDialogButtonClicked)
             payExitDialog?.show()
             Analytics.getInstance().onEvent("SubPayExitDialogShow")  }
    }

    override fun onBackPressed() {
        Analytics.getInstance().onEvent("BillingCancelPurchasesPage")
        // Before any goods arrive there is no dialog to show, so back leaves directly.
        if (goodsViewModel.goodsLiveData.value == null) {
            super.onBackPressed()
            return
        }
        if (exitDismissed) super.onBackPressed() else { if (payExitDialog == null || payExitDialog?.isShowing != true) showExitDialog() }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        startBy = intent.getIntExtra("start_by", -1)
        Logger.info("InAppSubs", "InAppSubsActivity.onCreate $startBy")

        trackSubscribeShow()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a dialog that is still showing so it does not outlive the activity's window.
        if (payExitDialog?.isShowing == true) payExitDialog?.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Pauses and resumes the dialog's banner loop with the activity; before a dialog exists,
        // both calls do nothing.
        payExitDialog?.stopBannerLoop()
    }

    override fun onResume() {
        super.onResume()
        payExitDialog?.startBannerLoop()
    }

    private fun trackSubscribeShow() {
        val extras = HashMap<String, String>()
        extras["start_by"] = startBy.toString()
        Analytics.getInstance().reportEvent("SubscribeShow", "", extras)
    }

    private fun handleGoodsResult(goods: GoodsResponse.GoodsData?) {
        // Missing payConfigs counts as failure even when videos are present; the toast text
        // depends only on whether the network is reachable.
        if (goods == null || goods.payConfigs == null) {
            // net /server error - show toast, finish
            val errorMsg = if (!NetworkUtils.isNetworkAvailable(RuntimeContext.getContext())) {
                "network error"
            } else {
                "server error"
            }
            ToastUtil.showToast(errorMsg)
            finish()
            return
        }
        // video
        val videoList = ArrayList<Video>()
        // The volume icon is shown only when videos exist; without them the banner still gets an
        // empty list.
        if (goods.videos != null) {
            findViewById<ImageView>(R.id.volumeIv).visibility = View.VISIBLE
            videoList.addAll(goods.videos!!)
        } else {
            findViewById<ImageView>(R.id.volumeIv).visibility = View.GONE
        }
        // add banner
        bannerFragment = BannerFragment.newInstance(videoList)
        bannerFragment?.let {
            // commitAllowingStateLoss lets the swap happen even if the result arrives after state
            // was saved; replace means a repeat emission swaps out the old fragment.
            supportFragmentManager.beginTransaction().replace(R.id.header, it).commitAllowingStateLoss()
        }

        // pay conf
        val subsGoodsList = ArrayList<MoreInfo>()
        goods.payConfigs?.let { subsGoodsList.addAll(it)}
        // add subscribe
        subscribeFragment = SubscribeFragment.newInstance(subsGoodsList, startBy)
        subscribeFragment?.let{
            supportFragmentManager.beginTransaction().replace(R.id.subsFl, it).commitAllowingStateLoss()
        }
        // Reached only on the success path; the error path finishes while the loading view is
        // still up.
        hideLoadingView()
    }

    override fun requestActivityFeature(): Int {
        // feature flags read by BizBaseActivity
        return 192
    }
}
