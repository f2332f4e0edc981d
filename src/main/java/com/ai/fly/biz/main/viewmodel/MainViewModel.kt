/*
 * Coordinates the main screen's startup: picks the initial tab, runs media-encoder and launch
 * setup in a background task, preloads goods for non-members, fetches location, and checks Google
 * and Facebook deferred deep links once per install. Deep-link results go to NewUserArrangement,
 * which calls back into onAction; onAction then jumps, shows an ads event or inserts materials,
 * depending on an A/B value and how long ago the user was last active. Login, logout and wallpaper
 * events arrive over EventBus and feed push binding, profile sync and LiveData. The init block
 * registers with EventBus and NewUserArrangement, and onCleared undoes both.
 */
package com.ai.fly.biz.main.viewmodel

import analytics.Analytics
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import appevent.LoginSuccessEvent
import appevent.LogoutEvent
import appevent.TabSwitchEvent
import applog.AppLog
import com.ai.fly.R
import com.ai.fly.base.bean.ABTestData
import com.ai.fly.base.bean.LocationRsp
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.wup.VF.LaunchRsp
import com.ai.fly.base.wup.VF.UserProfile
import com.ai.fly.biz.main.LocationService
import com.ai.fly.biz.main.MainServiceInternal
import com.ai.fly.biz.main.refreshSimpleProfile
import com.ai.fly.login.LoginService
import com.ai.fly.pay.PayService
import com.ai.fly.utils.CommonUtils2
import com.ai.fly.utils.deeplink.NewUserArrangement
import com.ai.material.IVideoEditor3Service
import com.ai.material.videoeditor3.VideoEditor3Config
import com.ai.wallpaper.EBSetWallpaperAgain
import com.facebook.applinks.AppLinkData
import com.google.gson.Gson
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CallResult
import com.dralavo.commonutil.thread.ThreadUtil
import com.dralavo.commonutil.util.PrefsUtil
import com.dralavo.config.RemoteConfigCenter
import com.dralavo.config.callback.ConfigChangeCallback
import com.dralavo.log.Logger2
import com.dralavo.venus.VenusResourceService
import com.melvirex.vfly.PushService
import com.ycloud.api.config.DavinciLog
import com.yy.mobile.util.TelephonyUtils
import app.deeplink.DeepLinkClient
import deeplink.DeepLinkResult
import encodeconfig.EncodeParamResolver
import encodeconfig.H264SoftEncode
import io.reactivex.Observable
import event.InsertTop4Event
import event.ShowAdsEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import prefs.PreferencesHelper
import tv.athena.core.axis.Axis
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.createTask

/**
 * Acts as NewUserArrangement's DeepLinkCallback from construction until onCleared, so onAction can
 * fire at any point while the view model is alive.
 */
class MainViewModel(application: Application) : BaseAndroidViewModel(application), NewUserArrangement.DeepLinkCallback {

    /**
     * 当前Tab
     */
    private var currentTab: String = ""

    /**
     * 最后活跃的UTC时间
     */
    private var lastActiveTime: Long = 0

    private val TAG = "MainViewModel"

    /**
     * Tab切换的 LiveData
     */
    private val tabLiveData = MutableLiveData<String>()

    /**
     * findStatusTips
     */
    val findStatusTipsLiveData = MutableLiveData<Boolean>()

    /**
     * EBSetWallpaperAgain 事件
     */
    private val wallpaperAgainLiveData = MutableLiveData<EBSetWallpaperAgain>()

    /**
     * 延时深度链接获取
     */
    private var googleDeepLinkChecker: DeepLinkClient? = null

    /**
     * Reads the stored "hasFindStatusTips" flag and defaults to true when it has never been
     * written.
     */
    private fun loadFindStatusTips(): Boolean {
        return PreferencesHelper.getInstance(
            getApplication<Application>()
        ).getBoolean("hasFindStatusTips", true)
    }

    /**
     * Publishes the inverse of the stored flag, so a stored true (the default) shows false. A null
     * result publishes true.
     */
    private fun onFindStatusTipsLoaded(result: CallResult<Boolean>?) {
        if (result != null) {
            findStatusTipsLiveData.value = !result.data
        } else {
            findStatusTipsLiveData.value = true
        }
    }

    fun queryFindStatusTips() {
        // Wraps the preference read in an Observable and passes it to newCall. The result arrives
        // through onFindStatusTipsLoaded rather than being returned.
        val source = Observable.fromCallable { this@MainViewModel.loadFindStatusTips() }
        newCall(source) { result -> this@MainViewModel.onFindStatusTipsLoaded(result) }
    }

    fun initMediaSettings() {
        AppLog.info(TAG, "android.os.Build.MODEL:" + Build.MODEL)
        // Resets soft encoding to off first; after this, only a matching remote setting with
        // softEncode "1" turns it back on.
        VideoEditor3Config.setSoftEncode(false)
        val configCenter: RemoteConfigCenter = RemoteConfigCenter
        var currSettings: H264SoftEncode? = configCenter.getObject(
            "soft_encode_settings",
            H264SoftEncode::class.java
        )
        // When the remote config has no value yet, a listener waits for the first change, applies
        // it and then removes itself. Later changes are therefore ignored.
        if (currSettings == null) {
            configCenter.addListener(
                "soft_encode_settings",
                object : ConfigChangeCallback {
                    /**
                     * 配置参数改变
                     */
                    override fun keyChanged(settings: String) {
                        currSettings = configCenter.getObject(
                            "soft_encode_settings",
                            H264SoftEncode::class.java
                        )
                        AppLog.info(
                            TAG,
                            "Set media_recorder_settings currSettings:" + currSettings?.softHard?.exportSwDecoder
                        )
                        applySoftEncodeSettings(currSettings)
                        // Removing the listener inside its own callback makes it fire only once.
                        configCenter.removeListener("soft_encode_settings", this)
                    }
                })
        } else {
            AppLog.info(
                TAG,
                "Set media_recorder_settings :" + currSettings?.softHard?.exportSwDecoder
            )
            applySoftEncodeSettings(currSettings)
        }

        // VideoEditor 相关配置
        Axis.getService(IVideoEditor3Service::class.java)?.init()
    }

    /**
     * A null setting falls back to per-model parameters from EncodeParamResolver. A non-null
     * setting takes effect only when its modelList contains Build.MODEL and softHard is present;
     * otherwise nothing changes and soft encoding stays as it was.
     */
    fun applySoftEncodeSettings(encodeSettings: H264SoftEncode?) {
        if (encodeSettings == null) {
            DavinciLog.getInstance()
                .setEncodeParams(EncodeParamResolver.getEncodeParams(Build.MODEL))
        } else {
            if (!encodeSettings.modelList.isNullOrEmpty()) {
                if (encodeSettings.modelList?.contains(Build.MODEL) == true) {
                    if (encodeSettings.softHard != null) {
                        val json: String = Gson().toJson(encodeSettings.softHard)
                        AppLog.info(TAG, "remote setting:$json")
                        if (!TextUtils.isEmpty(json)) {
                            DavinciLog.getInstance().setEncodeParams(json)
                            // Only the exact string "1" enables soft encoding. For example, "0",
                            // "true" or null all yield false.
                            VideoEditor3Config.setSoftEncode(encodeSettings.softHard?.softEncode == "1")
                        }
                    }
                }
            }
        }
    }

    /**
     * A null savedInstanceState means a fresh launch: deep links are checked and the tab comes
     * from the intent. Otherwise the tab saved under "cur_tab_tag_key" is restored. The async
     * init, goods preload and location fetch run in both cases.
     */
    fun handleLaunchIntent(data: Intent, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            // 检测是否存在新用户的深度链接跳转
            checkGoogleDeepLink()
            checkFacebookDeepLink()

            if (data.hasExtra("ext_target_tab")) {
                var targetTab: String? = data.getStringExtra("ext_target_tab")
                if (targetTab == null) {
                    targetTab = ""
                }
                // A present but empty or null "ext_target_tab" extra still falls back to
                // "tab_home".
                setCurrentTab(if (TextUtils.isEmpty(targetTab)) getDefaultTab() else targetTab)
            } else {
                // 默认选择首页
                setCurrentTab(getDefaultTab())
            }
        } else {
            // 配置变化，恢复Tab
            val key: String? = savedInstanceState.getString("cur_tab_tag_key")
            // When no key was saved, currentTab stays unset, and getCurrentTab then reports the
            // default tab.
            if (key != null) {
                setCurrentTab(key)
            }
        }

        runAsyncInit()

        preLoadGoodsIfNotMember()

        // 获取用户位置
        fetchLocation()
    }

    /**
     * Goods are preloaded only when the login service exists and reports a non-member; onCleared
     * releases them.
     */
    fun preLoadGoodsIfNotMember() {
        val loginService: LoginService? = Axis.getService(LoginService::class.java)
        if (loginService != null && !loginService.isMember()) {
            val payService: PayService? = Axis.getService(PayService::class.java)
            payService?.preLoadSubGoodsInfo()
        }
    }

    /**
     * 新用户深度链接代码逻辑上报
     */
    fun reportNewUserDeepLink(mediaSource: String?, isJump: Boolean, isDelay: Boolean) {
        // status is "success with delay" when the jump was replaced by a delayed ads event,
        // "success without delay" for a direct jump, and "failure" when no jump happened.
        val kvs = HashMap<String?, String?>()
        kvs["media_source"] = mediaSource
        if (isJump) {
            kvs["status"] = if (isDelay) "成功有延时" else "成功无延时"
        } else {
            kvs["status"] = "失败"
        }
        Analytics.getInstance().onEventWithParams(
            "NewUserDeepLink",
            "",
            kvs
        )
    }

    fun syncUserProfile() {
        val loginService: LoginService? = Axis.getService(LoginService::class.java)
        if (loginService != null) {
            val userProfile: UserProfile? = loginService.userProfile
            if (userProfile != null) {
                // The profile is saved through ThreadUtil.execute instead of inline on the calling
                // thread.
                ThreadUtil.execute {
                    saveUserProfile(userProfile)
                }
            }
        }
    }

    fun runLaunchMainService() {
        val mainService: MainServiceInternal? = Axis.getService(MainServiceInternal::class.java)
        // The call result goes to onLaunchResponse. When MainServiceInternal is absent, newCall
        // receives null.
        newCall(mainService?.doLaunch(TelephonyUtils.getSimOperator(getApplication<Application>()))) { e ->
            onLaunchResponse(e)
        }
    }

    /**
     * Only "tab_home" and "tab_me" produce a TabSwitchEvent; any other non-empty tab posts
     * nothing.
     */
    fun postTabSwitchEvent() {
        if (TextUtils.isEmpty(currentTab)) {
            return
        }
        // 发送Tab事件
        if ((if ("tab_home" == currentTab) {
                true
            } else {
                false
            })
        ) {
            EventBus.getDefault().post(TabSwitchEvent(TabSwitchEvent.TAB_HOME, true))
        } else if ((if ("tab_me" == currentTab) {
                true
            } else {
                false
            })
        ) {
            EventBus.getDefault().post(TabSwitchEvent(TabSwitchEvent.TAB_ME, true))
        }
    }

    /**
     * The value is compared with System.currentTimeMillis() in onAction, so it must use the same
     * millisecond clock. Zero means never set, and it disables the delayed-ads branch.
     */
    fun setLastActiveTime(time: Long) {
        this.lastActiveTime = time
    }

    /**
     * Keeps the plain field and the LiveData in step; the LiveData value setter has to be called
     * on the main thread.
     */
    fun setCurrentTab(tab: String) {
        this.currentTab = tab
        tabLiveData.value = tab
    }

    fun triggerAutoLogin() {
        val loginService: LoginService? = Axis.getService(LoginService::class.java)
        if (loginService != null) {
            loginService.tryAutoLogin()
        }
    }

    fun saveUserProfile(userProfile: UserProfile?) {
        userProfile?.let { refreshSimpleProfile(it) }
    }

    /**
     * Mirrors the init block by clearing the NewUserArrangement callback and unregistering from
     * EventBus. It also closes any Google deep-link fetch still pending and releases preloaded
     * goods.
     */
    protected override fun onCleared() {
        NewUserArrangement.setCallback(null)
        EventBus.getDefault().unregister(this)
        if (googleDeepLinkChecker != null) {
            googleDeepLinkChecker!!.close()
        }
        val resourceService: VenusResourceService? =
            Axis.getService(VenusResourceService::class.java)
        resourceService?.onDestroy()
        Axis.getService(PayService::class.java)?.releasePreLoadedGoods()
        super.onCleared()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: LoginSuccessEvent) {
        Axis.getService(PushService::class.java)?.reportTokenToVFly()

        val loginService: LoginService? = Axis.getService(LoginService::class.java)
        // A missing login service yields -1, so the push account is bound only for a positive uid.
        val uid: Long = loginService?.getUid() ?: -1
        if (uid > 0) {
            // login success
            Axis.getService(PushService::class.java)?.bindAccount(uid.toString())
        }

        syncUserProfile()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        val loginService: LoginService? = Axis.getService(LoginService::class.java)
        // A missing or non-positive uid unbinds with an empty string instead of skipping the call.
        val uid: Long = loginService?.getUid() ?: -1
        var uidStr = ""
        if (uid > 0) {
            uidStr = uid.toString()
        }
        Axis.getService(PushService::class.java)?.unBindAccount(uidStr)
    }

    /**
     * Forwards the EventBus event to observers of getWallpaperAgainLiveData on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetWallpaperAgain(ebSetWallpaperAgain: EBSetWallpaperAgain) {
        wallpaperAgainLiveData.value = ebSetWallpaperAgain
    }

    fun runAsyncInit() {
        // Media settings are initialised before the launch service call within the same task, on
        // CoroutinesTask.defaultContext.
        createTask {
            initMediaSettings()
            runLaunchMainService()
        }.setWorkContext(CoroutinesTask.defaultContext)
            .start()
    }

    fun checkGoogleDeepLink() {
        // When pref_do_not_check_new_user is true, the once-only guard is skipped and the check
        // runs on every fresh launch.
        if (PrefsUtil.getBoolean(R.string.pref_do_not_check_new_user, false)) {
        } else {
            if (PrefsUtil.contains(R.string.pre_key_has_check_google_deeplink)) {
                return
            }
        }
        // The done flag is written before the fetch. A failed or interrupted fetch is therefore
        // not retried on later launches unless the bypass preference is set.
        PrefsUtil.putBoolean(R.string.pre_key_has_check_google_deeplink, true)
        // A non-null checker means a fetch from this view model is already in progress, so no
        // second one starts.
        if (googleDeepLinkChecker == null) {
            val checker = DeepLinkClient()
            checker.fetch(object : DeepLinkClient.DeepLinkListener {
                override fun onSuccess(result: DeepLinkResult.Data?) {
                    googleDeepLinkChecker = null
                    // With the weak-network simulation preference on, delivery to
                    // NewUserArrangement is postponed by 7000 ms on the main handler. Analytics
                    // and logging still run at once.
                    if (PrefsUtil.getBoolean(R.string.pre_simulate_weak_network, false)) {
                        ThreadUtil.getMainHandler()
                            .postDelayed(
                                { applyDeferredLink(result) },
                                7000L
                            )
                    } else {
                        applyDeferredLink(result)
                    }
                    // The result list is joined with commas for reporting; a null result or list
                    // reports null.
                    val deferredDeepLink: String? = result?.list?.joinToString(",")
                    Analytics.getInstance().onEvent("HiidoDeepLinkSuccess", deferredDeepLink)
                    Logger2.info(TAG, "checkGoogleDeepLink onSuccess,$deferredDeepLink")
                }

                override fun onError(code: Int, error: String) {
                    googleDeepLinkChecker = null
                    // A null link on error lets NewUserArrangement treat the Google source as
                    // having no deep link.
                    NewUserArrangement.setGoogleDeferredDeepLink(null)
                    val kv: String? = error + "(" + code + ")"
                    Analytics.getInstance().onEvent("HiidoDeepLinkError", kv)
                    Logger2.info(TAG, "checkGoogleDeepLink onError,$kv")
                }

                private fun applyDeferredLink(result: DeepLinkResult.Data?) {
                    NewUserArrangement.setGoogleDeferredDeepLink(result)
                }
            })
            googleDeepLinkChecker = checker
        }
    }

    fun checkFacebookDeepLink() {
        // Follows the same once-only rule as checkGoogleDeepLink, using its own preference key.
        if (PrefsUtil.getBoolean(R.string.pref_do_not_check_new_user, false)) {

        } else {
            if (PrefsUtil.contains(R.string.pre_key_has_check_facebook_deeplink)) {
                return
            }
        }
        PrefsUtil.putBoolean(R.string.pre_key_has_check_facebook_deeplink, true)
        AppLinkData.fetchDeferredAppLinkData(getApplication<Application>()) { appLinkData ->
            handleFacebookDeepLink(appLinkData)
        }
    }

    private fun handleFacebookDeepLink(appLinkData: AppLinkData?) {
        var uri: Uri? = appLinkData?.getTargetUri()
        // The test preference replaces whatever Facebook returned, including null, with a fixed
        // vfly URI.
        if (PrefsUtil.getBoolean(R.string.pref_facebook_deep_link_is_test, false)) {
            uri =
                Uri.parse("vfly://fly.ai.com?r=web/unsupport&action=material/edit&bi_id=SDK_0227TY2_VIDEO")
        }
        if (uri != null) {
            // Only URIs with scheme "vfly" and host "fly.ai.com" are forwarded. A non-null URI
            // that fails this check sets nothing, unlike a null URI.
            if ("vfly" == uri.getScheme() && "fly.ai.com" == uri.getHost()) {
                // Applies the same 7000 ms weak-network delay as the Google path.
                if (PrefsUtil.getBoolean(R.string.pre_simulate_weak_network, false)) {
                    ThreadUtil.getMainHandler()
                        .postDelayed(
                            { dispatchDeepLink(uri) },
                            7000L
                        )
                } else {
                    dispatchDeepLink(uri)
                }
            }
        } else {
            // A null URI is reported as an explicit null deferred link.
            NewUserArrangement.setFacebookDeferredDeepLink(null)
        }
    }

    private fun dispatchDeepLink(uri: Uri) {
        NewUserArrangement.setFacebookDeferredDeepLink(uri.toString())
    }

    /**
     * Only a non-null LaunchRsp updates the server country; a null response or null data leaves it
     * as it was.
     */
    private fun onLaunchResponse(response: CallResult<LaunchRsp?>?) {
        val result: LaunchRsp? = response?.data
        if (result != null) {
            CommonUtils2.setServerCountry(result.sCountry)
        }
    }

    private fun onLocationResponse(result: CallResult<RestResponse<LocationRsp?>>?) {
        // The nested response is unwrapped twice, first CallResult.data and then
        // RestResponse.data, and either layer may be null.
        result?.data?.let {
            val locationRsp: LocationRsp? = it.data
            if (locationRsp != null) {
                var location: String? = locationRsp.cityName
                // The city name is preferred and the country name is the fallback. For example, an
                // empty cityName with countryName "X" sets location "X"; if both are empty, no
                // location is pushed.
                if (TextUtils.isEmpty(location)) {
                    location = locationRsp.countryName
                }
                if (!TextUtils.isEmpty(location)) {
                    val service: PushService? = Axis.getService(PushService::class.java)
                    service?.setLocation(location ?: "")
                }
                // regionName is passed whenever a LocationRsp exists, even when no location was
                // pushed.
                CommonUtils2.setExtraInfo(locationRsp.regionName)
            }
        }
    }

    fun getTabLiveData(): MutableLiveData<String> {
        return tabLiveData
    }

    fun getCurrentTab(): String {
        // An empty currentTab, such as before any setCurrentTab call, reads as "tab_home".
        return if (!TextUtils.isEmpty(currentTab)) currentTab else getDefaultTab()
    }

    fun fetchLocation() {
        val locationService: LocationService? = Axis.getService(
            LocationService::class.java
        )
        // The result goes to onLocationResponse. When LocationService is absent, newCall receives
        // null.
        newCall(locationService?.getLocation()) { result ->
            this@MainViewModel.onLocationResponse(result)
        }
    }

    fun getWallpaperAgainLiveData(): MutableLiveData<EBSetWallpaperAgain> {
        return wallpaperAgainLiveData
    }

    fun getDefaultTab(): String {
        return "tab_home"
    }

    init {
        // Registration here is what lets the @Subscribe methods receive events; onCleared must
        // unregister to keep this instance from being retained.
        EventBus.getDefault().register(this)
        NewUserArrangement.setCallback(this)
    }

    /**
     * Runs for each action NewUserArrangement reports and picks a response per deep-link source.
     * Unless the Holi branch clears needReport, the media source is reported at the end, including
     * for actions with no branch.
     */
    override fun onAction(action: NewUserArrangement.Action) {
        var needReport = true
        val mediaSource: String = NewUserArrangement.getMediaSource()
        val abInfo: ABTestData? = Axis.getService(ABTestService::class.java)?.getCurAbInfo()
        // A missing A/B service or info counts as 0, and new-user handling is enabled only when
        // the value is 0. For example, a value of 1 turns off every new-user branch except the
        // non-new-user Holi jump.
        val userUndertakeTest: Int = abInfo?.userUndertakeTest ?: 0
        val isEnableNewUserOp = (userUndertakeTest == 0)
        Logger2.info("NewUserArrangement", "onActionConfirm() isEnableNewUserOp=" + isEnableNewUserOp)
        Analytics.getInstance().onEvent("NewUserABTest", userUndertakeTest.toString())
        when (action) {
            NewUserArrangement.Action.GOOGLE_DEEP_LINK_JUMP//New && Deep Link
            -> {
                if (isEnableNewUserOp) {
                    // The jump is replaced by an ads event only when lastActiveTime is set and
                    // more than 2000 ms have passed. With lastActiveTime 0, or 1500 ms elapsed,
                    // the direct jump runs.
                    if (lastActiveTime > 0 && System.currentTimeMillis() - lastActiveTime > 2000) {
                        // 活跃时间过长
                        val biId = NewUserArrangement.getDeferredBiId()
                        Logger2.info("NewUserArrangement", "ShowAdsMaterialByFloatWindow($biId)")
                        EventBus.getDefault().post(ShowAdsEvent(biId, mediaSource))

                        reportNewUserDeepLink(mediaSource, true, true)
                    } else {
                        Logger2.info(
                            "NewUserArrangement",
                            "doGoogleDeepLinkJump()"
                        )
                        NewUserArrangement.openGoogleDeepLink()
                        reportNewUserDeepLink(mediaSource, true, false)
                        Analytics.getInstance().onEvent("NewUserDeepLinkJumpSuccess", mediaSource)
                    }
                }
            }
            // Uses the same timing rule as the Google branch but opens the link through
            // openDeferredDeepLink.
            NewUserArrangement.Action.FACEBOOK_DEEP_LINK_JUMP//New && Deep Link
            -> {
                if (isEnableNewUserOp) {
                    if (lastActiveTime > 0 && System.currentTimeMillis() - lastActiveTime > 2000) {
                        // 活跃时间过长
                        val biId = NewUserArrangement.getDeferredBiId()
                        Logger2.info("NewUserArrangement", "ShowAdsMaterialByFloatWindow($biId)")
                        EventBus.getDefault().post(ShowAdsEvent(biId, mediaSource))

                        reportNewUserDeepLink(mediaSource, true, true)
                    } else {
                        Logger2.info("NewUserArrangement", "doFacebookDeepLinkJump()")
                        NewUserArrangement.openDeferredDeepLink()
                        reportNewUserDeepLink(mediaSource, true, false)
                        Analytics.getInstance().onEvent("NewUserDeepLinkJumpSuccess", mediaSource)
                    }
                }
            }
            // For every no-deep-link source, top materials are inserted for the media source. Only
            // the Google and Facebook cases also record a failed deep-link report.
            NewUserArrangement.Action.GOOGLE_NO_DEEP_LINK_JUMP,
            NewUserArrangement.Action.FACEBOOK_NO_DEEP_LINK_JUMP,
            NewUserArrangement.Action.TIKTOK_NO_DEEP_LINK,
            NewUserArrangement.Action.OTHER ->//New && No deep link
            {
                if (isEnableNewUserOp) {
                    // 将素材插入到列表顶部
                    Logger2.info(
                        "NewUserArrangement",
                        "EventBus post InsertTop4MaterialToListEvent($mediaSource)"
                    )
                    EventBus.getDefault().post(InsertTop4Event(mediaSource))

                    if (action === NewUserArrangement.Action.GOOGLE_NO_DEEP_LINK_JUMP || action === NewUserArrangement.Action.FACEBOOK_NO_DEEP_LINK_JUMP) {
                        reportNewUserDeepLink(mediaSource, false, false)
                    }
                    Analytics.getInstance().onEvent("NewUserInsertTopMaterial", mediaSource)
                }
            }
            NewUserArrangement.Action.HOLI_SHARE_DEEP_LINK -> {
                // The new-user flag defaults to true and is cleared only on the enabled path, so
                // while the A/B value disables new-user handling, the user stays marked as new and
                // nothing opens.
                val isNewUser: Boolean =
                    PrefsUtil.getBoolean(R.string.pre_key_is_holi_share_new_user, true)
                if (isNewUser) {
                    if (isEnableNewUserOp) {
                        PrefsUtil.putBoolean(R.string.pre_key_is_holi_share_new_user, false)

                        // When too much time has passed since the last activity, this branch opens
                        // nothing, and no ads fallback exists here.
                        if (lastActiveTime > 0 && System.currentTimeMillis() - lastActiveTime > 2000) {
                            // 活跃时间过长
                        } else {
                            Logger2.info(
                                "NewUserArrangement",
                                "isNewUser doHoliShareDeepLinkJump"
                            )
                            NewUserArrangement.openInnerUrl()
                        }
                    }
                } else {
                    // For a returning user, the inner URL opens regardless of the A/B value or
                    // timing, and the final media-source report is suppressed.
                    Logger2.info(
                        "NewUserArrangement",
                        "isNotNewUser doHoliShareDeepLinkJump"
                    )
                    NewUserArrangement.openInnerUrl()
                    needReport = false
                }
            }
            else -> {}
        }
        // Reached for all actions, including the empty else branch; only the returning-user Holi
        // path sets needReport to false.
        if (needReport) {
            Analytics.getInstance().onEvent("NewUserMediaSource", mediaSource)
        }
    }
}
