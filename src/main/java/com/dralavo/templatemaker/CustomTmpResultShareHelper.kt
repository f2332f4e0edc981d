/*
 * Drives the share row on a result screen: it fills a horizontal list with share targets and, on a
 * tap, checks the network and the target app before sharing filePath, with the caption where the
 * target takes one. Instagram goes through CustomInsShareViewModel, which watermarks the video
 * first; its LoadState events open, update and close a loading dialog. Callers build it with
 * withRecyclerView, set the path, caption and listener, then call setupRecyclerView, which creates
 * the adapter and binds the clicks. Each tap on an item also records the target through
 * ShareService and passes the view, tagged with the target name, to shareClickListener.
 */
package com.dralavo.templatemaker

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.ShareService
import com.ai.fly.share.ShareHelper
import com.ai.fly.share.ShareAppChecker
import com.ai.fly.share.FacebookShare
import com.ai.fly.share.ShareOtherApps
import com.bi.baseui.dialog.ProgressLoadingDialog
import com.dralavo.commonutil.util.ActivityUtils
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.templatemaker.post.CustomTmpResultShareAdapter
import tv.athena.core.axis.Axis
import app.activity.ActivityChecks

class CustomTmpResultShareHelper(val activity: FragmentActivity) {

    // UI
    private var recyclerView : RecyclerView? = null
    private var loadingDialog: ProgressLoadingDialog? = null
    /**
     * Created only when withRecyclerView gets a non-null view; until then the Facebook entry does
     * nothing.
     */
    private var shareHelper: FacebookShare? = null
    // 数据
    private var filePath : String? = null
    private var caption : String? = null
    private var adapter: CustomTmpResultShareAdapter? = null
    // 事件
    private var viewModel: CustomInsShareViewModel? = null
    private var shareClickListener : View.OnClickListener? = null

    fun withRecyclerView(recyclerView: RecyclerView?) : CustomTmpResultShareHelper {
        this.recyclerView = recyclerView
        if (recyclerView != null) {
            this.shareHelper = FacebookShare(this.activity)
        }
        return this
    }

    fun setShareClickListener(shareClickListener: View.OnClickListener) {
        this.shareClickListener = shareClickListener
    }

    fun setFilePath(filePath: String?) {
        this.filePath = filePath
    }

    fun setCaption(caption: String?) {
        this.caption = caption
    }

    fun consumeLong(aLong : Long?) {
        if (null != aLong) {
            aLong.toLong()
            aLong.toLong()
        }
    }

    @SuppressLint("SwitchIntDef")
    fun observeShareStatus() {
        viewModel?.shareInsStatus?.observe(activity, Observer {
            it ?: return@Observer
            // Only states 0, 1 and 2 are handled; any other state is ignored.
            when (it.state) {
                // 成功时 data 为加水印后的视频路径
                0 -> {
                    // A destroyed activity cannot start the share, so the result is dropped and
                    // the dialog is left as it is.
                    if (activity.isDestroyed) return@Observer
                    ShareHelper.shareToInstagram(
                        activity,
                        it.data as String
                    )
                    dismissLoadingDialog()
                }
                2 -> {
                    ToastUtil.showText(it.msg)
                    dismissLoadingDialog()
                }
                1 -> {
                    showLoadingDialog(
                        it.msg
                    )
                }
            }
        })
    }

    fun showLoadingDialog(reason: String?){
        if (activity.isDestroyed){
            return
        }
        // A dialog is built only when none exists, so its text is the reason from the call that
        // built it; the onDismiss callback clears the field so that the next show builds a new
        // dialog.
        if (loadingDialog == null) {
            loadingDialog = ProgressLoadingDialog.Builder()
                .width(DensityUtil.dip2px(activity, 170f))
                .height(DensityUtil.dip2px(activity, 100f))
                .text(reason)
                .indeterminate(true)
                .canceledOnTouchOutside(false)
                .cancelable(true)
                .build()?.apply {
                    setDialogListener(object :
                        ProgressLoadingDialog.DialogListener {
                        override fun onCancel() {
                            // Cancelling the dialog also cancels the watermark export in progress.
                            viewModel?.cancelWatermarkService()
                        }

                        override fun onDismiss() {
                            loadingDialog = null
                        }
                    })
                }
        }
        val tempDialog = loadingDialog
        // Progress events can arrive many times; a dialog that is already added and visible is not
        // shown again.
        if (tempDialog!=null&&tempDialog.isAdded&&tempDialog.isVisible){
            return
        }
        loadingDialog?.showDialog(activity, "SharingDialog")
    }

    fun dismissLoadingDialog(){
        // Dismisses only a showing dialog; the field itself is cleared by the onDismiss callback,
        // not here.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    fun bindItemClick() {
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            if (ActivityChecks.getNetworkType() == -1) {
                ToastUtil.showToast(R.string.net_null)
                return@setOnItemChildClickListener
            }
            // Items are the target names, and the when below matches them exactly, so a name
            // spelled any other way reaches only the record and listener steps.
            val shareName = this.adapter?.getItem(position)
            when(shareName) {
                "Facebook" -> {
                    // Each check method returns true when the app is missing, after showing a
                    // toast, so the share runs only when the app is installed.
                    if (!checkFacebookInstalled()) {
                        // An empty caption is passed as null.
                        if (TextUtils.isEmpty(caption))
                            shareHelper?.share(filePath.orEmpty(), null, null)
                        else
                            shareHelper?.share(filePath.orEmpty(), caption, null)
                    }
                }
                "Instagram" -> {
                    if (!checkInstagramInstalled()) {
                        if (viewModel == null) {
                            viewModel = ViewModelProviders.of(activity).get(CustomInsShareViewModel::class.java)
                        }
                        observeShareStatus()
                        if (viewModel != null) {
                            // An empty or null path skips the export, but the observer is still
                            // attached.
                            if (!TextUtils.isEmpty(filePath)) {
                                viewModel?.shareToInstagram(filePath!!)
                            }
                        }
                    }
                }
                "WhatsApp" -> {
                    if (!checkWhatsappInstalled()) {
                        ShareHelper.shareToWhatsapp(activity, filePath.orEmpty(), caption)
                    }
                }
                "Tiktok" -> {
                    if (!checkTiktokInstalled()) {
                        ShareAppChecker.shareToTikTok(activity, filePath.orEmpty())
                    }
                }
                "Messenger" -> {

                    if (!checkMessengerInstalled()) {
                        ShareHelper.shareToMessenger(
                            activity,
                            filePath.orEmpty()
                        )
                    }
                }
                "Other" -> {
                    // These six package names go to ShareOtherApps as the list to leave out.
                    val blackList = ArrayList<String>()
                    blackList.add("com.facebook.katana")
                    blackList.add("com.whatsapp")
                    blackList.add("com.facebook.orca")
                    blackList.add("com.ss.android.ugc.trill")
                    blackList.add("com.zhiliaoapp.musically")
                    blackList.add("com.instagram.android")
                    ShareOtherApps.share(activity, filePath.orEmpty(), blackList)
                }
            }
            // Runs after any branch, including taps stopped by an install check, so the target is
            // recorded either way.
            Axis.getService(ShareService::class.java)?.saveShareList(shareName)
            val listener = shareClickListener
            if (listener != null && view != null) {
                // The tag carries the target name for the listener to read.
                view.tag = shareName
                listener.onClick(view)
            }
        }
    }


    fun setupRecyclerView() {
        recyclerView?.run {
            // A new adapter replaces any earlier one, and clicks are bound to it before the list
            // is loaded.
            this@CustomTmpResultShareHelper.adapter = CustomTmpResultShareAdapter(activity)
            layoutManager = LinearLayoutManager(
                activity,
                RecyclerView.HORIZONTAL,
                false
            )
            setAdapter(this@CustomTmpResultShareHelper.adapter)
            bindItemClick()
            // Without a ShareService, no list is set on the adapter.
            val shareService = Axis.getService(ShareService::class.java) ?: return@run
            val shareList = shareService.getShareList(null)
            //印度不需要TikTok
            val needRemoveTikTok =
                (Axis.getService(CommonService::class.java)?.country)?.toUpperCase() == "IN"
            if (needRemoveTikTok) {
                // A mutable copy is edited, so the service's own list keeps its entry; with
                // country IN, [Facebook, Tiktok, Other] becomes [Facebook, Other].
                val withoutTiktok = shareList.toMutableList().apply {
                    remove("Tiktok")
                }
                this@CustomTmpResultShareHelper.adapter?.setNewData(withoutTiktok)
            } else {
                this@CustomTmpResultShareHelper.adapter?.setNewData(shareList)
            }
        }
    }

    fun checkFacebookInstalled(): Boolean {
        return if (!ActivityUtils.isAppInstalled("com.facebook.katana", 16384)) {
            ToastUtil.showToast(R.string.str_facebook_is_not_installed)
            true
        } else false
    }

    fun checkInstagramInstalled(): Boolean {
        return if (!ActivityUtils.isAppInstalled("com.instagram.android", 16384)) {
            ToastUtil.showToast(R.string.str_instagram_is_not_installed)
            true
        } else false
    }

    fun checkMessengerInstalled(): Boolean {
        return if (!ActivityUtils.isAppInstalled("com.facebook.orca", 16384)) {
            ToastUtil.showToast(R.string.str_messenger_is_not_installed)
            true
        } else false
    }

    fun checkTiktokInstalled(): Boolean {
        // Unlike the other checks, this one asks ShareAppChecker instead of looking up a package
        // name.
        return if (!ShareAppChecker.isInstalled(activity)) {
            ToastUtil.showToast(R.string.str_tiktok_is_not_installed)
            true
        } else false
    }


    fun checkWhatsappInstalled(): Boolean {
        return if (!ActivityUtils.isAppInstalled("com.whatsapp", 16384)) {
            ToastUtil.showToast(R.string.str_whatsapp_is_not_installed)
            true
        } else false
    }
}
