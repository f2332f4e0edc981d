/*
 * Shows the settings screen and turns row taps into navigation, cache cleaning, logout and a
 * hidden debug unlock. A CacheCleanHelper measures and clears cached files, and its size result is
 * kept in a field that decides whether the clear dialog is offered. A SettingViewModel answers
 * login state and runs logout. initView decides which rows are visible, initData starts the size
 * calculation when storage permission is granted, and initListener sends every row to onClick.
 */
package com.ai.fly.settings

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.ai.bfly.calendar.CalendarService
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.main.MainService
import com.ai.fly.settings.widget.ContactUsDialog
import com.dralavo.commonutil.util.PrefsUtil
import com.dralavo.webview.WebViewService
import annotation.ExposedApi
import tv.athena.core.axis.Axis
import com.ai.fly.view.CommonDialog
import analytics.Analytics

class SettingFragment : BizBaseFragment(), View.OnClickListener {
    /**
     * Counts logo taps for this fragment instance and is never reset. The debug dialog therefore
     * appears on the 20th tap and on every tap after it.
     */
    private var logoClickCount = 0
    private lateinit var cacheCleanHelper: CacheCleanHelper
    /**
     * Holds the last total reported by calcCacheSize. It stays 0 until that calculation finishes,
     * or for good if permission was missing, and while it is 0 the clear dialog shows the no-cache
     * toast instead.
     */
    private var cacheSize: Long = 0
    private lateinit var viewModel: SettingViewModel

    /**
     * Returns null if there is no activity or the package lookup throws. initView treats null as a
     * non-snapshot build.
     */
    private fun getAppVersionName(): String? {
        return try {
            activity?.application?.packageManager?.getPackageInfo(requireActivity().packageName, 0)?.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun refreshCacheSize() {
        // The callback arrives on the UI thread, but the fragment may have been detached by then.
        // isAdded and activity are checked before the view is touched.
        cacheCleanHelper.calcCacheSize { cacheStr, cacheSize ->
            if (isAdded && activity != null) {
                requireView().findViewById<TextView>(R.id.mCacheSizeTv).text = cacheStr
                this@SettingFragment.cacheSize = cacheSize
            }
        }
    }

    private fun showClearCacheDialog() {
        // A zero size and a size not yet computed both end here: the user gets a toast and no
        // dialog.
        if (cacheSize <= 0) {
            Toast.makeText(activity, R.string.setting_no_cache_tips, Toast.LENGTH_LONG).show()
            return
        }
        activity?.let {
            CommonDialog(it).apply {
                setNegativeButton(R.string.cancel)
                setPositiveButton(R.string.yes)
                setMessage(R.string.setting_clear_cache_msg)
                setButtonListener { _, index ->
                    when (index) {
                        // Index 1 runs the cleaning path. The dialog closes and a loading view
                        // shows while files are deleted in the background. On completion the label
                        // is set to "0M" and cacheSize is reset without measuring again.
                        1 -> {
                            dismiss()
                            showLoadingView()
                            cacheCleanHelper.cleanCache {
                                if (isAdded && activity != null) {
                                    hideLoadingView()
                                    cacheSize = 0
                                    requireView().findViewById<TextView>(R.id.mCacheSizeTv).text = "0M"
                                    Toast.makeText(activity, R.string.setting_cache_cleaned_tips, Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                        0 -> {
                            dismiss()
                        }
                    }
                }
                show()
            }
        }
    }

    private fun showLogoutDialog() {
        activity?.let {
            CommonDialog(it).apply {
                setNegativeButton(R.string.cancel)
                setPositiveButton(R.string.yes)
                setMessage(R.string.setting_logout_confirm_dialog_msg)
                setButtonListener { dialog, index ->
                    when (index) {
                        // After confirmation, logout starts through the view model. The button is
                        // hidden at once, without waiting for the logout result.
                        1 -> {
                            dialog.dismiss()
                            viewModel.logout()
                            Toast.makeText(activity, R.string.setting_logout_tips, Toast.LENGTH_LONG).show()
                            requireView().findViewById<TextView>(R.id.mBtnLogout).visibility = View.GONE
                        }
                        0 -> {
                            dialog.dismiss()
                        }
                    }
                }
                show()
            }
        }
    }

    private fun showDebugPasswordDialog() {
        // With no context there is nothing to attach the dialog to, so the method returns without
        // showing anything.
        val ctx = context ?: return
        val et = EditText(ctx)
        val dialog: AlertDialog = AlertDialog.Builder(this.context!!)
                .setTitle("请写下你的心里话：")
                .setView(et)
                .setPositiveButton("确定") { _, _ ->
                    if (et.text.toString() == "DEBUG_PASSPHRASE") {
                        // A matching entry shows the debug row now. It also stores the pref that
                        // initView reads, so the row stays visible on later visits.
                        requireView().findViewById<LinearLayout>(R.id.mDebugLayout).visibility = View.VISIBLE
                        PrefsUtil.putBoolean(R.string.pref_key_show_debug, true)
                    }
                }
                .setNegativeButton("取消", null)
                .create()
        dialog.show()
    }

    override fun getRootLayoutId(): Int {
        return R.layout.setting_fragment
    }

    override fun initData() {
        // cacheCleanHelper is lateinit and first assigned here, so refreshCacheSize and the
        // clear-cache path depend on initData having run. Without storage permission, cacheSize
        // stays 0.
        cacheCleanHelper = CacheCleanHelper()
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            refreshCacheSize()
        }
    }

    override fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.mFeedbackLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.mContactUsLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.mClearCacheLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.mUserAgreementPrivacyLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.mPrivacyLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.mAuthorityLayout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.cloudLl).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.mDebugLayout).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.mBtnLogout).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.mLogoIv).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.festivalReminderRl).setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The view model is scoped to this fragment. The login check below and the logout path
        // depend on it being assigned here.
        viewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)

        val versionName = getAppVersionName()
        // Snapshot builds always show the debug row; they are detected by a case-insensitive match
        // on the version name. Other builds show it only after the password dialog has set the
        // pref.
        if (versionName != null && versionName.contains("snapshot", true)) {
            requireView().findViewById<LinearLayout>(R.id.mDebugLayout).visibility = View.VISIBLE
        } else {
            if (PrefsUtil.getBoolean(R.string.pref_key_show_debug, false)) {
                requireView().findViewById<LinearLayout>(R.id.mDebugLayout).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.mDebugLayout).visibility = View.GONE
            }
        }

        requireView().findViewById<TextView>(R.id.mBtnLogout).visibility = if (viewModel.isLoggedIn()) View.VISIBLE else View.GONE
        // The contact-us and cloud rows are always hidden here, whatever the build or login state.
        requireView().findViewById<LinearLayout>(R.id.mContactUsLayout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.cloudLl).visibility = View.GONE
    }

    override fun onClick(v: View?) {
        when {
            // Each branch looks its row up again and compares it by equality. when takes the first
            // match, and a view that matches no branch is ignored.
            v == requireView().findViewById<LinearLayout>(R.id.mFeedbackLayout) -> {
                activity?.let {
                    FeedbackActivity.start(it, 1, "")
                    Analytics.getInstance().onEvent("FeedbackBtnClick")
                }
            }
            v == requireView().findViewById<LinearLayout>(R.id.mClearCacheLayout) -> {
                // When storage permission is missing, it is requested with code 200, and a grant
                // only recalculates the size. The clear dialog opens on a later tap, once
                // cacheSize is above 0.
                if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showClearCacheDialog()
                } else {
                    requestPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 200, { refreshCacheSize() }, {})
                }
            }
            v == requireView().findViewById<LinearLayout>(R.id.mContactUsLayout) -> {
                ContactUsDialog(requireActivity()).show()
            }
            v == requireView().findViewById<LinearLayout>(R.id.mUserAgreementPrivacyLayout) -> {
                Axis.getService(WebViewService::class.java)?.toTermsOfUse(context)
            }
            v == requireView().findViewById<LinearLayout>(R.id.mPrivacyLayout) -> {
                Axis.getService(WebViewService::class.java)?.toPrivacyPolicy(context, activity?.getString(R.string.privacy_url))
            }
            v == requireView().findViewById<LinearLayout>(R.id.mAuthorityLayout) -> {
                AuthorityManagementActivity.start(context)
            }
            v == requireView().findViewById<LinearLayout>(R.id.cloudLl) -> {
                Axis.getService(MainService::class.java)?.toJssdkWebView(context, "https://cloud.app.example")
            }
            v == requireView().findViewById<LinearLayout>(R.id.mDebugLayout) -> {
                DebugActivity.start(activity)
            }
            v == requireView().findViewById<TextView>(R.id.mBtnLogout) -> {
                Analytics.getInstance().onEvent("SettingLogoutBtnClick")
                showLogoutDialog()
            }
            v == requireView().findViewById<ImageView>(R.id.mLogoIv) -> {
                // Tapping the logo 20 times opens the debug unlock dialog
                logoClickCount++
                if (logoClickCount >= 20) {
                    showDebugPasswordDialog()
                }
            }
            v == requireView().findViewById<LinearLayout>(R.id.festivalReminderRl) -> {
                Axis.getService(CalendarService::class.java)?.startCalendarActivity(requireActivity())
            }
        }
    }

    /**
     * Only defers to the base class. The cache callbacks protect themselves with isAdded checks
     * instead.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments, so all state is set up later in initView, initData and initListener.
         */
        @ExposedApi
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }
}
