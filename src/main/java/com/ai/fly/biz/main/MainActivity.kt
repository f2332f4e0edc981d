package com.ai.fly.biz.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.ai.fly.R
import com.ai.fly.base.bean.ABTestData
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.biz.main.viewmodel.MainViewModel
import com.ai.fly.biz.main.viewmodel.PredicationViewModel
import com.ai.fly.biz.widget.AppExitDialog
import com.ai.wallpaper.EBSetWallpaperAgain
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.log.Logger
import com.dralavo.venus.VenusLoadCallback
import com.dralavo.venus.VenusResourceService
import com.dralavo.venus.bean.VenusFailMsg
import com.dralavo.venus.bean.VenusModelType
import com.dralavo.widget.MainTabItemLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melvirex.vfly.PushService

import ads.AdUtils
import app.webbridge.DownloadCallback

import java.util.Locale

import kotlinx.coroutines.delay

import np.dcc.protect.EntryPoint

import tv.athena.core.axis.Axis

/**
 * Binds this activity to the ARouter route "/main/main".
 */
@Route(path = "/main/main")
class MainActivity : BizBaseActivity() , MainTabItemLayout.OnTabClickListener {

    companion object {
        // Binds the external methods of this class
        init {
            EntryPoint.stub(20)
        }

        private var loaded = false

        private var initialized = false

        /**
         * computeProgress gives each entry an equal 1/size share, so with one entry its own
         * progress is the total.
         */
        private val venusModelTypes = arrayOf("vn2Face")

        private var firstLaunch = true

        fun isLoaded() = loaded

        fun modelTypes() = venusModelTypes

        fun start(context: Context, action: String) {
            val intent = Intent(context, MainActivity::class.java)
            // Starting an activity from a context that is not an Activity needs NEW_TASK, or
            // Android refuses the start.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // A blank action adds no "action" extra at all.
            if (!TextUtils.isEmpty(action)) {
                intent.putExtra("action", action)
            }
            context.startActivity(intent)
            // The fade transition only applies when set straight after startActivity on the
            // calling activity.
            if (context is Activity) {
                context.overridePendingTransition(R.anim.activity_anim_fade_in, R.anim.activity_anim_fade_out)
            }
        }

        @JvmStatic
        external fun B0(activity: MainActivity, dialog: DialogInterface)

        @JvmStatic
        external fun D0()

        @JvmStatic
        external fun E0(activity: MainActivity)

        @JvmStatic
        external fun K0(enabled: Boolean, data: ABTestData)

        @JvmStatic
        external fun L0(activity: MainActivity, value: String)

        @JvmStatic
        external fun M0(activity: MainActivity, event: EBSetWallpaperAgain)

        @JvmStatic
        external fun V0(activity: MainActivity, dialog: DialogInterface, which: Int)
    }

    private var venusListener: VenusLoadCallback? = null

    private var isLoading = false

    @Autowired(name = "ext_target_tab")
    @JvmField
    var targetTab: String? = null

    private var currentFragment: Fragment? =null

    private var exitDialog: AppExitDialog? = null

    private var pendingFlag = false

    private var wallpaperObserver: Observer<EBSetWallpaperAgain>? = null

    private var progressDialog: CommonProgressDialog? = null

    private val mainViewModel: MainViewModel by viewModels()

    private val predicationViewModel: PredicationViewModel by viewModels()

    private val screenBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only SCREEN_OFF is acted on; every other action, or a null intent, is ignored.
            when (intent?.action) {
                Intent.ACTION_SCREEN_OFF -> {
                    Logger.log("Intent.ACTION_SCREEN_OFF")
                    Axis.getService(PushService::class.java)?.onScreenAction(this@MainActivity, Intent.ACTION_SCREEN_OFF)
                }
            }
        }
    }

    private val layoutResId = R.layout.activity_main

    external fun A0(): Boolean

    external fun C0()

    external override fun F(tab: MainTabItemLayout)

    external fun G0()

    external fun J0(enabled: Boolean)

    external fun N0(modelTypes: Array<String>): Boolean

    external fun O0(adId: String?)

    external fun P0()

    external fun Q0(intent: Intent?)

    external fun R0(value: String?)

    external fun S0()

    external fun T0(value: String?)

    external fun U0()

    external fun W0(message: String, positiveListener: DialogInterface.OnClickListener, negativeListener: DialogInterface.OnClickListener)

    external override fun getLayoutId(): Int

    external override fun initData(bundle: Bundle?)

    external override fun initListener()

    external override fun initView(bundle: Bundle?)

    external override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    external override fun onBackPressed()

    external override fun onCreate(savedInstanceState: Bundle?)

    external override fun onDestroy()

    external override fun onNewIntent(intent: Intent)

    external override fun onResume()

    external override fun onSaveInstanceState(outState: Bundle)

    external override fun requestActivityFeature(): Int

    external fun w0()

    external fun y0()

    external fun z0()

    class SplashAdListener(private val activity: MainActivity) : DownloadCallback {

        override fun onDownloadStart(taskId: String?) {}

        override fun onDownloadPause(taskId: String?) {
        }

        // Only a finished download acts. splashAdId2 may be null when getAdmobIds returns null.
        override fun onDownloadFinish(taskId: String?) {
            activity.O0(AdUtils.getAdmobIds()?.splashAdId2)
        }

        override fun onInstallFinish(taskId: String?, errorCode: String, filePath: String?) {

        }

        override fun onOpenFailed(taskId: String?, errorCode: String) {

        }

    }

    /**
     * Tracks load progress per model type and shows the combined value in the activity's progress
     * dialog.
     */
    class VenusLoadListener(venusResourceService: VenusResourceService, private val activity: MainActivity) : VenusLoadCallback {
        private var progressPercent: Int = 0
        private val modelProgress = HashMap<String, Float>()
        private var totalProgress: Float = 0F

        init {
            // Models already loaded count as complete, so the dialog starts at their share rather
            // than at 0.
            venusResourceService.getVenusModelHadLoadList(*modelTypes()).keys.forEach {
                modelProgress[it] = 1F
            }
            totalProgress = computeProgress()
            updateProgress((totalProgress * 100).toInt())
        }

        /**
         * Types missing from the map add 0, and keys outside modelTypes() are ignored. With two
         * types at 1.0 and 0.5, the sum is 0.5 + 0.25 = 0.75.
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
            // Updates arriving while the dialog is hidden are dropped. progressPercent only rises,
            // so a lower value never moves the bar back.
            if (dialog != null && dialog.isShowing) {
                progressPercent = Math.max(progress, progressPercent)
                dialog.setProgress(progressPercent)
            }
        }

        override fun onSingleVenusLoading(modelType: String, progress: Float) {
            modelProgress[modelType] = progress
            // The total never decreases, even if a model reports less progress than before.
            totalProgress = Math.max(computeProgress(), totalProgress)
            updateProgress((totalProgress * 100).toInt())
        }

        override fun onSingleVenusSuccess(modelType: String, loadedList: Array<out String>?) {
            modelProgress[modelType] = 1F
            totalProgress = Math.max(computeProgress(), totalProgress)
            // Finishes only when the total reaches 1 and the service confirms every type loaded.
            // Unregistering stops further callbacks from reaching this listener.
            Axis.getService(VenusResourceService::class.java)?.takeIf { totalProgress >= 1F }?.takeIf {
                it.isHadLoadListSuccess(*modelTypes())
            }?.run {
                unRegister(this@VenusLoadListener)
                updateProgress(100)
                activity.G0()
                activity.isLoading = false
            }
        }

        override fun onSingleVenusFail(modelType: String, cause: Throwable?, failMsg: VenusFailMsg?) {
            // Any single model failure ends the whole load.
            Axis.getService(VenusResourceService::class.java)?.let {
                it.unRegister(this@VenusLoadListener)
                activity.G0()
                activity.isLoading = false
                // A cause with a null message gives the text "null", not an empty string.
                val errorMsg = if (cause != null) "" + cause.message else ""
                when {
                    // Locale.US keeps the lowercase match independent of the device language.
                    errorMsg.lowercase(Locale.US).contains("no space left") -> {
                        ToastUtil.showToast(R.string.str_venus_model_load_fail_no_space)
                    }
                    else -> {
                        ToastUtil.showToast(R.string.str_venus_model_load_fail)
                    }
                }
                // The second listener does nothing when its button is clicked.
                activity.W0(errorMsg, { _, _ -> activity.A0() }, { _, _ -> })
            }
            // The cause is recorded even when the service lookup returned null.
            cause?.let { FirebaseCrashlytics.getInstance().recordException(it) }
        }

        override fun validModelTypeList(): Array<String> {
            return modelTypes()
        }
    }

    private suspend fun loadVenusModel() {
        // Waits one second before choosing which model set to load.
        delay(1000)
        if (N0(VenusModelType.validModelTypes())) {
            Axis.getService(VenusResourceService::class.java)?.startLoad("", *VenusModelType.subsetModelTypes())
        } else {
            Axis.getService(VenusResourceService::class.java)?.startLoad("", *VenusModelType.validModelTypes())
        }
    }

}
