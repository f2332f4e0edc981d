/*
 * Hosts the app's main screen, which shows the home and Me pages in two frame layouts and switches
 * between them when MainViewModel's tab LiveData changes. On create it registers a screen-off
 * receiver for PushService, runs any action carried by the launch intent through Router, and
 * starts loading the Venus face models behind a non-cancelable progress dialog. VenusLoadListener
 * updates that dialog and ends the load, and a failure offers a retry that calls startVenusLoad
 * again. The companion keeps process-wide flags, so a recreated activity skips a load that already
 * finished. Non-members see a splash interstitial, and when it closes SplashAdListener shows a
 * second one. onDestroy unregisters everything the screen registered.
 */
package com.ai.fly.biz.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.app.ActivityManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.StatFs
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.ai.fly.R
import com.ai.fly.base.bean.ABTestData
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.service.ABTestServiceImpl
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.biz.main.viewmodel.MainViewModel
import com.ai.fly.biz.main.viewmodel.PredicationViewModel
import com.ai.fly.biz.main.viewmodel.reportDauDelayed
import com.ai.fly.biz.widget.AppExitDialog
import com.ai.wallpaper.EBSetWallpaperAgain
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.log.Logger
import com.dralavo.router.Router
import com.dralavo.venus.VenusLoadCallback
import com.dralavo.venus.VenusResourceService
import com.dralavo.venus.bean.VenusFailMsg
import com.dralavo.venus.bean.VenusModelType
import com.dralavo.widget.MainTabItemLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ai.fly.login.LoginService
import com.ai.fly.material.home.MaterialHomeFragment
import com.ai.fly.user.homepage.UserHomepageFragment
import com.melvirex.vfly.PushService

import ads.AdUtils
import ads.InterstitialAds
import com.ai.fly.utils.loadInterstitial
import com.ai.fly.utils.requestInterstitial
import app.webbridge.DownloadCallback

import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import np.dcc.protect.EntryPoint

import tv.athena.core.axis.Axis

/**
 * Implements OnTabClickListener so that the bottom-bar items can report clicks to onTabClick.
 */
@Route(path = "/main/main")
class MainActivity : BizBaseActivity() , MainTabItemLayout.OnTabClickListener {

    companion object {
        // The protector's entry point; this class's methods are Kotlin here, so it binds nothing.
        init {
            EntryPoint.stub(20)
        }

        /**
         * Process-wide, so once the service has reported the models loaded, later instances skip
         * startVenusLoad in onCreate.
         */
        private var loaded = false

        private var initialized = false

        /**
         * The models the load waits for; with one entry, computeProgress gives that model the full
         * weight of 1.
         */
        private val venusModelTypes = arrayOf("vn2Face")

        /**
         * Companion state, so onResume records the last active time once per process rather than
         * once per activity instance.
         */
        private var firstLaunch = true

        fun isLoaded() = loaded

        fun modelTypes() = venusModelTypes

        fun start(context: Context, action: String) {
            val intent = Intent(context, MainActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity, such as a service or the application.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // An empty action is left out, so handleIntent finds no extra and falls back to the
            // intent's data URI.
            if (!TextUtils.isEmpty(action)) {
                intent.putExtra("action", action)
            }
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(R.anim.activity_anim_fade_in, R.anim.activity_anim_fade_out)
            }
        }

        /** The tabs of the bottom bar: the tag of each tab item and the view that holds its page. */
        private val tabPages = mapOf("tab_home" to R.id.homePageFl, "tab_me" to R.id.mePageFl)

        /** Storage below which only the subset of the Venus models is loaded. */
        private const val VENUS_FULL_SET_MIN_FREE_BYTES = 200L * 1024 * 1024

        /** The exit dialog went away: forget it. */
        @JvmStatic
        fun forgetExitDialog(activity: MainActivity, dialog: DialogInterface) {
            // The identity check means that dismissing an older dialog does not clear the
            // reference to a newer one.
            if (activity.exitDialog === dialog) {
                activity.exitDialog = null
            }
        }

        /** Deferred start work: refresh the AB test values. */
        @JvmStatic
        fun checkAbTestUpdate() {
            Axis.getService(ABTestService::class.java)?.checkAbInfoUpdate()
        }

        /**
         * The splash ad of a non-member: the first splash interstitial is shown when it has loaded;
         * when it closes, [SplashAdListener] shows the second one.
         */
        @JvmStatic
        fun loadSplashAd(activity: MainActivity) {
            // isMember != false also returns when LoginService is missing (null), so only users
            // confirmed as non-members get splash ads.
            if (activity.isFinishing || Axis.getService(LoginService::class.java)?.isMember != false) {
                return
            }
            val ids = AdUtils.getAdmobIds() ?: return
            // Splash 2 is only requested here, not shown, so it can be ready when splash 1 closes
            // and SplashAdListener.onClosed asks for it.
            ids.splashAdId2?.let { requestInterstitial(it) }
            ids.splashAdId1?.let {
                loadInterstitial(it, SplashAdListener(activity))
            }
        }

        /** AB test values arrived. */
        @JvmStatic
        fun logAbTestData(enabled: Boolean, data: ABTestData) {
            Logger.info("MainActivity", "AB test userUndertakeTest=${data.userUndertakeTest} postMoment=${data.postMoment} observing=$enabled")
        }

        /** The current tab changed: show its page, hide the others, mark its item selected. */
        @JvmStatic
        fun showTab(activity: MainActivity, value: String) {
            // An unknown value falls back to the view model's default tab; for example "tab_foo"
            // becomes getDefaultTab().
            val tab = if (tabPages.containsKey(value)) value else activity.mainViewModel.getDefaultTab()
            // Every page is updated on each call. For "tab_me", homePageFl becomes GONE, mePageFl
            // becomes VISIBLE, and only the tab_me item is selected.
            tabPages.forEach { (tag, pageId) ->
                val shown = tag == tab
                activity.findViewById<View>(pageId).visibility = if (shown) View.VISIBLE else View.GONE
                activity.findViewById<View>(R.id.mainTabBar).findViewWithTag<View>(tag)?.isSelected = shown
                if (shown) {
                    activity.currentFragment = activity.supportFragmentManager.findFragmentById(pageId)
                }
            }
            // Posted after every switch, including when the same tab is shown again.
            activity.mainViewModel.postTabSwitchEvent()
        }

        /**
         * The wallpaper is to be set again: when the app's video wallpaper is no longer the live
         * wallpaper, the system's live-wallpaper screen is opened on it.
         */
        @JvmStatic
        fun setWallpaperAgain(activity: MainActivity, event: EBSetWallpaperAgain) {
            val component = ComponentName(activity, "com.ai.wallpaper.service.VideoWallpaperService")
            // When a static wallpaper is set, wallpaperInfo is null, so the comparison fails and
            // the chooser is opened.
            if (WallpaperManager.getInstance(activity).wallpaperInfo?.component == component) {
                return
            }
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component)
            // Without a resolving activity, startActivity would throw ActivityNotFoundException,
            // so devices that lack a live-wallpaper screen are skipped.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            }
        }

        /** A button of the exit dialog: positive leaves the app, negative stays. */
        @JvmStatic
        fun onExitDialogButton(activity: MainActivity, dialog: DialogInterface, which: Int) {
            // Dismissing fires the dismiss listener set in showExitDialog, which clears exitDialog
            // so that the next back press builds a new dialog.
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) {
                activity.finish()
            }
        }
    }

    /**
     * Held so that releaseRegistrations can unregister it from the Venus service.
     */
    private var venusListener: VenusLoadCallback? = null

    /**
     * Blocks a second concurrent load. VenusLoadListener clears it on success or failure.
     */
    private var isLoading = false

    @Autowired(name = "ext_target_tab")
    @JvmField
    var targetTab: String? = null

    /**
     * The page fragment of the tab that showTab last made visible.
     */
    private var currentFragment: Fragment? =null

    private var exitDialog: AppExitDialog? = null

    /**
     * True while an action is posted and has not yet run; openAction drops any other action that
     * arrives in that window.
     */
    private var pendingFlag = false

    /**
     * Held so that releaseRegistrations can remove it explicitly.
     */
    private var wallpaperObserver: Observer<EBSetWallpaperAgain>? = null

    /**
     * Reused across retries. VenusLoadListener reads it to show the progress percentage.
     */
    private var progressDialog: CommonProgressDialog? = null

    private val mainViewModel: MainViewModel by viewModels()

    private val predicationViewModel: PredicationViewModel by viewModels()

    private val screenBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only ACTION_SCREEN_OFF is in the registered filter, so no other action reaches here.
            when (intent?.action) {
                Intent.ACTION_SCREEN_OFF -> {
                    Logger.log("Intent.ACTION_SCREEN_OFF")
                    Axis.getService(PushService::class.java)?.onScreenAction(this@MainActivity, Intent.ACTION_SCREEN_OFF)
                }
            }
        }
    }

    private val layoutResId = R.layout.activity_main

    /**
     * Starts, or starts again, the Venus model load with its progress dialog. False when a load is
     * running, the models are loaded already or there is no Venus service.
     */
    fun startVenusLoad(): Boolean {
        val service = Axis.getService(VenusResourceService::class.java) ?: return false
        // When the models are already loaded, this records the fact in the process-wide flag and
        // shows no dialog.
        if (isLoading || service.isHadLoadListSuccess(*modelTypes())) {
            loaded = true
            return false
        }
        isLoading = true
        // A retry reuses the dialog created by the first attempt.
        val dialog = progressDialog ?: CommonProgressDialog(this).also { progressDialog = it }
        // A non-cancelable dialog cannot be closed by the user; only onVenusLoadEnded or onDestroy
        // close it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setMessage(R.string.str_venus_model_loading)
        dialog.progress = 0
        dialog.show()
        // The listener is registered before the load coroutine starts, so it sees progress from
        // the beginning; its init already counts models that loaded earlier.
        val listener = VenusLoadListener(service, this)
        venusListener = listener
        service.register(listener)
        // lifecycleScope cancels the coroutine if the activity is destroyed during the delay in
        // loadVenusModel, so startLoad is then never called.
        lifecycleScope.launch { loadVenusModel() }
        return true
    }

    /** The tab items of the bottom bar report their clicks here. */
    fun listenToTabClicks() {
        val tabBar = findViewById<View>(R.id.mainTabBar)
        // A tag with no matching item in the tab bar is skipped.
        tabPages.keys.forEach { tabBar.findViewWithTag<MainTabItemLayout>(it)?.setOnTabClickListener(this) }
    }

    override fun onTabClick(tab: MainTabItemLayout) {
        // An item without a String tag is ignored.
        val tag = tab.tag as? String ?: return
        // Clicking the tab that is already current does not set it again.
        if (tag != mainViewModel.getCurrentTab()) {
            mainViewModel.setCurrentTab(tag)
        }
    }

    /** Closes the Venus progress dialog; once the models have loaded, the current tab's page is shown again. */
    fun onVenusLoadEnded() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        // After a failure this check is false, so loaded stays false and the page is not
        // refreshed.
        if (Axis.getService(VenusResourceService::class.java)?.isHadLoadListSuccess(*modelTypes()) == true) {
            loaded = true
            mainViewModel.postTabSwitchEvent()
        }
    }

    /** Follows the AB test values while this screen lives. */
    fun observeAbTest(enabled: Boolean) {
        // The observer is bound to this activity's lifecycle, and null values are skipped.
        ABTestServiceImpl.ABTestManager.abTestLiveData.observe(this) { data ->
            data?.let { logAbTestData(enabled, it) }
        }
    }

    /** True when only the subset of the models is to be loaded: a low-RAM device or short storage. */
    fun loadsModelSubset(modelTypes: Array<String>): Boolean {
        // An empty list always counts as the subset case.
        if (modelTypes.isEmpty()) {
            return true
        }
        val lowRam = (getSystemService(ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice
        // Example: a device that is not low-RAM with 150 MiB free gets the subset, because 150 MiB
        // is below 200 MiB; a low-RAM device always gets the subset.
        return lowRam || StatFs(filesDir.absolutePath).availableBytes < VENUS_FULL_SET_MIN_FREE_BYTES
    }

    /** Shows the splash interstitial of adId if it is loaded; members get none. */
    fun showSplashAd(adId: String?) {
        // Nothing is shown for an empty id, a finishing activity, a member, or a missing
        // LoginService.
        if (adId.isNullOrEmpty() || isFinishing || Axis.getService(LoginService::class.java)?.isMember != false) {
            return
        }
        InterstitialAds.showInterstitial(this, adId, true)
    }

    /** Listens for the screen going off, for the lock-screen push. */
    fun registerScreenReceiver() {
        // This registration is undone in releaseRegistrations.
        registerReceiver(screenBroadcastReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
    }

    /** A launch or new intent: a push notification that opened the app, and an action to run (its extra, or the app link it views). */
    fun handleIntent(intent: Intent?) {
        intent ?: return
        Axis.getService(PushService::class.java)?.parseYYPushNotification(intent)
        // The "action" extra takes priority. Otherwise a data URI accepted by DeepLinkParser is
        // used, and the intent's data is cleared so the same intent does not run it twice.
        val action = intent.getStringExtra("action")
            ?: intent.data?.takeIf { DeepLinkParser.isSupportedUri(it) }?.toString()?.also { intent.data = null }
        if (!TextUtils.isEmpty(action)) {
            // The extra is removed so that handling this intent again does not repeat the action.
            intent.removeExtra("action")
            openAction(action)
        }
    }

    /** Selects the tab of the given tag; another tag, or none, selects the default tab. */
    fun selectTab(value: String?) {
        // Example: selectTab("tab_me") selects tab_me, while selectTab(null) or selectTab("x")
        // selects the default tab.
        mainViewModel.setCurrentTab(if (value != null && tabPages.containsKey(value)) value else mainViewModel.getDefaultTab())
    }

    /** Shows the exit dialog. */
    fun showExitDialog() {
        // A back press while the dialog is showing does nothing more.
        if (exitDialog?.isShowing == true) {
            return
        }
        exitDialog = AppExitDialog(this).apply {
            setBtnClickListener { dialog, which -> onExitDialogButton(this@MainActivity, dialog, which) }
            setOnDismissListener { dialog ->
                onDismiss(dialog)
                forgetExitDialog(this@MainActivity, dialog)
            }
            show()
        }
    }

    /** Runs an action URL once the screen is laid out. */
    fun openAction(value: String?) {
        if (value.isNullOrEmpty() || pendingFlag) {
            return
        }
        pendingFlag = true
        // Posting to the decor view defers the route until the view hierarchy has run its pending
        // work. The flag is reset before routing, so a later action can be accepted.
        window.decorView.post {
            pendingFlag = false
            // A route that Router cannot open is only logged.
            if (!isFinishing && !Router.open(this, value)) {
                Logger.info("MainActivity", "action not handled: $value")
            }
        }
    }

    /** Releases what this screen registered. */
    fun releaseRegistrations() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which is why it is caught here.
            unregisterReceiver(screenBroadcastReceiver)
        } catch (e: IllegalArgumentException) {
            Logger.info("MainActivity", "screen receiver was not registered")
        }
        venusListener?.let { Axis.getService(VenusResourceService::class.java)?.unRegister(it) }
        venusListener = null
        wallpaperObserver?.let { mainViewModel.getWallpaperAgainLiveData().removeObserver(it) }
    }

    /** The Venus load failed: asks to retry. */
    fun showVenusRetryDialog(message: String, positiveListener: DialogInterface.OnClickListener, negativeListener: DialogInterface.OnClickListener) {
        // No dialog is shown for a finishing activity.
        if (isFinishing) {
            return
        }
        AlertDialog.Builder(this)
            .setMessage(if (TextUtils.isEmpty(message)) getString(R.string.str_venus_model_load_fail) else message)
            .setPositiveButton(R.string.str_venus_model_retry, positiveListener)
            .setNegativeButton(R.string.cancel, negativeListener)
            .show()
    }

    override fun getLayoutId(): Int = layoutResId

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        observeTabAndWallpaper()
        startScreenWork()
    }

    override fun initListener() {
        super.initListener()
        listenToTabClicks()
    }

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        targetTab = intent.getStringExtra("ext_target_tab")
        // The tabs' pages: the template list, and the signed-in user's lists (under the Me header).
        if (supportFragmentManager.findFragmentById(R.id.homePageFl) == null) {
            supportFragmentManager.beginTransaction().add(R.id.homePageFl, MaterialHomeFragment())
                .add(R.id.mePageFl, UserHomepageFragment()).commitNow()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The fragment that started the request gets its result through the fragment manager.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back never finishes the screen directly; only the dialog's positive button does.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerScreenReceiver()
        // The view model sees the launch intent before handleIntent strips its "action" extra and
        // data.
        mainViewModel.handleLaunchIntent(intent, savedInstanceState)
        handleIntent(intent)
        // Because loaded is process-wide, a recreated activity does not reload models that are
        // already loaded.
        if (!loaded) {
            startVenusLoad()
        }
        initialized = true
    }

    override fun onDestroy() {
        releaseRegistrations()
        // The dialogs are dismissed before super.onDestroy so their windows do not outlive the
        // activity.
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        progressDialog = null
        exitDialog?.takeIf { it.isShowing }?.dismiss()
        exitDialog = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes later getIntent calls, such as reportDauDelayed in startScreenWork, see the new
        // intent.
        setIntent(intent)
        handleIntent(intent)
        if (intent.hasExtra("ext_target_tab")) {
            targetTab = intent.getStringExtra("ext_target_tab")
            // An extra whose value is null selects the default tab.
            selectTab(targetTab)
        }
    }

    override fun onResume() {
        super.onResume()
        if (firstLaunch) {
            firstLaunch = false
            mainViewModel.setLastActiveTime(System.currentTimeMillis())
        }
        // Runs on every resume, not only the first.
        mainViewModel.postTabSwitchEvent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under "cur_tab_tag_key". On recreation, savedInstanceState is passed to
        // handleLaunchIntent.
        outState.putString("cur_tab_tag_key", mainViewModel.getCurrentTab())
    }

    override fun requestActivityFeature(): Int = 0

    /** Follows the current tab and the wallpaper-again event. */
    fun observeTabAndWallpaper() {
        mainViewModel.getTabLiveData().observe(this) { showTab(this, it) }
        // Kept in a field so that releaseRegistrations can remove it.
        val observer = Observer<EBSetWallpaperAgain> { setWallpaperAgain(this, it) }
        wallpaperObserver = observer
        mainViewModel.getWallpaperAgainLiveData().observe(this, observer)
    }

    /** The start work of the screen: profile, pay likelihood, daily report, AB values and the splash ad. */
    fun startScreenWork() {
        mainViewModel.triggerAutoLogin()
        mainViewModel.syncUserProfile()
        predicationViewModel.startObserving()
        reportDauDelayed(intent)
        observeAbTest(true)
        // The AB update check is posted before the splash ad load, so it runs first.
        window.decorView.post { checkAbTestUpdate() }
        window.decorView.post { loadSplashAd(this) }
    }

    /**
     * Chains the two splash interstitials: splash 1 is shown when it loads, and splash 2 is shown
     * when splash 1 closes. If splash 1 fails to load or open, neither callback runs, so splash 2
     * is never shown.
     */
    class SplashAdListener(private val activity: MainActivity) : DownloadCallback {

        override fun onAdOpened(taskId: String?) {}

        // Splash 1 has loaded: it shows now.
        override fun onAdLoaded(taskId: String?) {
            activity.showSplashAd(AdUtils.getAdmobIds()?.splashAdId1)
        }

        // Splash 1 closed. splashAdId2 may be null when getAdmobIds returns null.
        override fun onClosed(taskId: String?) {
            activity.showSplashAd(AdUtils.getAdmobIds()?.splashAdId2)
        }

        override fun onAdLoadFailed(taskId: String?, errorCode: String, filePath: String?) {

        }

        override fun onOpenFailed(taskId: String?, errorCode: String) {

        }

    }

    /**
     * Turns the service's per-model callbacks into one percentage on the activity's dialog, and
     * ends the load on full success or on the first failure.
     */
    class VenusLoadListener(venusResourceService: VenusResourceService, private val activity: MainActivity) : VenusLoadCallback {
        private var progressPercent: Int = 0
        /**
         * Maps each model type to its loaded fraction, from 0 to 1.
         */
        private val modelProgress = HashMap<String, Float>()
        /**
         * Never decreases, because each callback keeps the maximum of the old and new totals.
         */
        private var totalProgress: Float = 0F

        init {
            // Models that were loaded before count as complete from the start.
            venusResourceService.getVenusModelHadLoadList(*modelTypes()).keys.forEach {
                modelProgress[it] = 1F
            }
            totalProgress = computeProgress()
            updateProgress((totalProgress * 100).toInt())
        }

        /**
         * Each listed type weighs 1/size, and types with no entry add 0. With "vn2Face" at 0.4,
         * the result is 0.4.
         */
        private fun computeProgress(): Float {
            var sum = 0F
            modelTypes().forEach { type ->
                modelProgress[type]?.let { sum += it * (1F / modelTypes().size) }
            }
            return sum
        }

        private fun updateProgress(progress: Int) {
            val dialog = activity.progressDialog
            if (dialog != null && dialog.isShowing) {
                // The displayed value never goes backward: 40 followed by 35 keeps 40. Updates
                // made while the dialog is hidden are dropped.
                progressPercent = Math.max(progress, progressPercent)
                dialog.setProgress(progressPercent)
            }
        }

        override fun onSingleVenusLoading(modelType: String, progress: Float) {
            modelProgress[modelType] = progress
            totalProgress = Math.max(computeProgress(), totalProgress)
            updateProgress((totalProgress * 100).toInt())
        }

        override fun onSingleVenusSuccess(modelType: String, loadedList: Array<out String>?) {
            modelProgress[modelType] = 1F
            totalProgress = Math.max(computeProgress(), totalProgress)
            // The load ends only when the total reaches 1 and the service itself confirms that
            // every listed model is loaded.
            Axis.getService(VenusResourceService::class.java)?.takeIf { totalProgress >= 1F }?.takeIf {
                it.isHadLoadListSuccess(*modelTypes())
            }?.run {
                unRegister(this@VenusLoadListener)
                updateProgress(100)
                activity.onVenusLoadEnded()
                activity.isLoading = false
            }
        }

        /**
         * A failure of any single model stops the whole load: the listener is unregistered and the
         * dialog closes.
         */
        override fun onSingleVenusFail(modelType: String, cause: Throwable?, failMsg: VenusFailMsg?) {
            Axis.getService(VenusResourceService::class.java)?.let {
                it.unRegister(this@VenusLoadListener)
                activity.onVenusLoadEnded()
                activity.isLoading = false
                val errorMsg = if (cause != null) "" + cause.message else ""
                when {
                    // The check for a full disk is case-insensitive, because the message is
                    // lowercased with Locale.US.
                    errorMsg.lowercase(Locale.US).contains("no space left") -> {
                        ToastUtil.showToast(R.string.str_venus_model_load_fail_no_space)
                    }
                    else -> {
                        ToastUtil.showToast(R.string.str_venus_model_load_fail)
                    }
                }
                // Retry starts a fresh load through startVenusLoad; cancel does nothing.
                activity.showVenusRetryDialog(errorMsg, { _, _ -> activity.startVenusLoad() }, { _, _ -> })
            }
            // The cause is recorded even when the Venus service is missing.
            cause?.let { FirebaseCrashlytics.getInstance().recordException(it) }
        }

        override fun validModelTypeList(): Array<String> {
            return modelTypes()
        }
    }

    private suspend fun loadVenusModel() {
        delay(1000)
        // The subset decision looks at ALL_MODEL_TYPES, not at modelTypes(), so an empty
        // ALL_MODEL_TYPES also selects the subset.
        if (loadsModelSubset(VenusModelType.ALL_MODEL_TYPES)) {
            Axis.getService(VenusResourceService::class.java)?.startLoad("", *VenusModelType.SUBSET_MODEL_TYPES)
        } else {
            Axis.getService(VenusResourceService::class.java)?.startLoad("", *VenusModelType.ALL_MODEL_TYPES)
        }
    }

}
