/*
 * Base for result pages that offer sharing to other apps. initShareList fills a horizontal row
 * with six fixed labels, and a child click on a row item passes that item's label to onShareClick.
 * Each check method shows a not-installed toast and returns true when its app is absent, or
 * returns false when it is present. onShareClick only runs these checks, opens the Facebook share
 * dialog or calls onShareStarted, and subclasses may override all of these.
 */
package com.ai.fly.biz.material.edit

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.R
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.biz.material.ShareTargetChecker
import com.ai.fly.biz.widget.FBShareDialog
import com.ai.fly.biz.widget.FBShareType
import com.ai.fly.share.ShareAppChecker
import com.dralavo.commonutil.util.ActivityUtils
import com.dralavo.commonutil.util.ToastUtil

abstract class MaterialEditResultBaseFragment : BizBaseFragment(), ShareTargetChecker {

    interface ShareCallbacks {
    }

    open fun onShareStarted() {
    }

    open fun onShareFinished() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * True means the package was not found and the toast has already been shown; false means it is
     * installed.
     */
    open fun checkInstagramInstalled(): Boolean {
        if (!ActivityUtils.isPackageInstalled("com.instagram.android", 16384)) {
            ToastUtil.show(R.string.str_instagram_is_not_installed)
            return true
        }
        return false
    }

    open fun checkFacebookInstalled(): Boolean {
        if (!ActivityUtils.isPackageInstalled("com.facebook.katana", 16384)) {
            ToastUtil.show(R.string.str_facebook_is_not_installed)
            return true
        }
        return false
    }

    open fun checkWhatsAppInstalled(): Boolean {
        if (!ActivityUtils.isPackageInstalled("com.whatsapp", 16384)) {
            ToastUtil.show(R.string.str_whatsapp_is_not_installed)
            return true
        }
        return false
    }

    open fun checkMessengerInstalled(): Boolean {
        if (!ActivityUtils.isPackageInstalled("com.facebook.orca", 16384)) {
            ToastUtil.show(R.string.str_messenger_is_not_installed)
            return true
        }
        return false
    }

    open fun checkTikTokInstalled(): Boolean {
        if (!ShareAppChecker.isInstalled(activity)) {
            ToastUtil.show(R.string.str_tiktok_is_not_installed)
            return true
        }
        return false
    }

    /** The page's share row: each app's item shares once that app is there, "Other" offers them all. */
    protected fun initShareList(list: RecyclerView) {
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = MaterialEditResultShareAdapter(activity).apply {
            setList(listOf("Tiktok", "Instagram", "Facebook", "WhatsApp", "Messenger", "Other"))
            // The label is looked up in the adapter's data by position, so these strings must
            // match the cases in onShareClick and in the adapter's convert.
            setOnItemChildClickListener { _, _, position -> onShareClick(data[position]) }
        }
    }

    open fun onShareClick(target: String) {
        // When Facebook is installed, the share dialog opens and each type picked in it only
        // reruns the install check; when Facebook is absent, the check shows the toast. Any
        // unmatched label, which here can only be "Other", goes to onShareStarted.
        when (target) {
            "Tiktok" -> checkTikTokInstalled()
            "Instagram" -> checkInstagramInstalled()
            "Facebook" -> if (ActivityUtils.isPackageInstalled("com.facebook.katana", 16384)) showShareDialog { checkFacebookInstalled() } else checkFacebookInstalled()
            "WhatsApp" -> checkWhatsAppInstalled()
            "Messenger" -> checkMessengerInstalled()
            else -> onShareStarted()
        }
    }

    /**
     * requireContext() throws if the fragment is not attached, so this may only be called while it
     * is attached.
     */
    fun showShareDialog(shareClick: (FBShareType) -> Unit) {

        FBShareDialog(requireContext(), shareClick).show()
    }
}
