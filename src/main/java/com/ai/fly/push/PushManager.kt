/*
 * Sets up and drives the YYPush client for the app. init must run first. In every process it sets
 * the log directory and the extended-report option. Only in the main process does it register the
 * config callback, store the PushServiceConfig, apply the icon, log, offline-fetch, account-sync
 * and host options, and finally call YYPush init with the shared processor. Notification channels
 * are created in every process. The account, token and intent methods then act on the same YYPush
 * singleton and PushHelper uid store, and getIconResIds reads the stored config.
 */
package com.ai.fly.push

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.util.Pair
import com.ai.fly.base.service.CommonService
import com.ai.fly.push.processor.PushMsgProcessorDispatcher
import com.dralavo.config.callback.ConfigChangeCallback
import com.yy.pushsvc.YYPush
import com.yy.pushsvc.core.OptionConfig
import lib.app.core.push.PushInitListener
import lib.app.core.push.processor.PushMsgProcessor
import lib.app.core.push.helper.PushHelper
import lib.app.core.push.helper.TokenReport
import lib.device.info.hdid.HdidUtil
import lib.common.env.util.EnvUtil
import lib.common.config.ConfigCenter
import lib.common.log.DebugLog
import support.base.log.api.Logger
import support.base.task.factory.TaskFactory
import tv.athena.core.axis.Axis
import tv.athena.util.taskexecutor.CoroutinesTask

class PushManager {

    /**
     * Fires once: after passing the new enableExtReport value to PushHelper, it removes itself
     * from ConfigCenter, so later changes to the key go unseen. The valuse argument is ignored;
     * the flag is always re-read from ConfigCenter with a default of false.
     */
    class ExtReportCallback : ConfigChangeCallback {
        override fun keyChanged(valuse: String) {
            val extReportEnabled =
                ConfigCenter.instance.getBoolean("enableExtReport", false)
            PushHelper.setExtReportEnabled(extReportEnabled)
            DebugLog.debug("keyChanged setOptEnableExtReport $extReportEnabled")
            ConfigCenter.instance.removeCallback("enableExtReport", this)
        }
    }

    /**
     * Reads the push app id from resources; only a null context makes the lookup yield null, in
     * which case the fixed id string below is returned and the null state is logged.
     */
    fun getAppId(context: Context?): String {
        val appId = context?.getString(R.string.efox_push_appid)
        return if (appId != null) {
            appId
        } else {
            Logger.info("PushManager", "context null: ${context == null}, appId:$appId")
            "YOUR_PUSH_APP_ID"
        }
    }

    @SuppressLint("WrongConstant")
    fun createNotificationChannels(context: Context) {
        // Channels exist only from Android O (API 26); on older versions this does nothing.
        // Creating a channel with an existing id does not add a duplicate, so repeating this on
        // each init creates no extra channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // get a NotificationManager
            val notification: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // set channel id、channel name、importance
            var id = context.getString(R.string.default_notification_channel_id)
            var name = context.getString(R.string.default_notification_channel_name)
            notification.createNotificationChannel(NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT))
            id = context.getString(R.string.high_notification_channel_id)
            name = context.getString(R.string.high_notification_channel_name)
            notification.createNotificationChannel(NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH))
            // the max notification
            id = context.getString(R.string.max_notification_channel_id)
            name = context.getString(R.string.max_notification_channel_name)
            // The max channel adds lights, vibration, a badge and private lock-screen visibility
            // on top of the highest importance.
            val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_MAX)
            channel.enableLights(true)
            channel.enableVibration(true)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            channel.importance = NotificationManager.IMPORTANCE_MAX
            channel.setShowBadge(true)
            notification.createNotificationChannel(channel)
        }
    }

    fun unbindAccount(uid: String?) {
        // A null or empty uid falls back to the uid stored by PushHelper; if none is stored,
        // nothing is unbound. The stored uid is cleared in every case.
        if (uid.isNullOrEmpty()) {
            PushHelper.getUid()?.let {
                YYPush.getInstace().unBindAccount(it)
            }
        } else {
            YYPush.getInstace().unBindAccount(uid)
        }
        PushHelper.saveUid("")
    }

    companion object {
        /**
         * Stays null until init runs in the main process; until then getIconResIds returns 0 for
         * both icons.
         */
        private var config: PushServiceConfig? = null
        val instance = PushManager()
        /**
         * A single dispatcher instance serves both YYPush, which receives it in init, and
         * dispatchPushIntent.
         */
        private val pushProcessor: PushMsgProcessor = PushMsgProcessorDispatcher()
    }

    fun reportToken() {
        // The TokenReport and its three channels are built inside the task body, which returns
        // Unit.
        val task = TaskFactory.create {
            TokenReport().apply {
                addChannel("FCM")
                addChannel("HUAWEI")
                addChannel("Xiaomi")
            }
            Unit
        }
        task.c(CoroutinesTask.h)
        task.a()
    }

    fun bindAccount2(uid: String) {
        // The uid is saved first; a later unbindAccount with a null or empty uid unbinds this
        // stored value.
        PushHelper.saveUid(uid)
        YYPush.getInstace().bindAccount(uid)
    }

    fun dispatchPushIntent(intent: Intent): Boolean {
        return pushProcessor.handleIntent(intent)
    }

    fun getIconResIds(): Pair<Int, Int> {
        // Returns the small icon first, then the large one. This is the reverse of
        // initNotificationImg in init, which takes the large icon first. A missing config gives 0.
        val smallIcon: Int = config?.smallIconRes() ?: 0
        val largeIcon: Int = config?.largeIconRes() ?: 0
        return Pair(smallIcon, largeIcon)
    }

    fun registerExtReportCallback() {
        ConfigCenter.instance
            .addCallback("enableExtReport", ExtReportCallback())
    }

    fun init(context: Context?, serviceConfig: PushServiceConfig?) {

        if (context == null) {
            DebugLog.log("VFlyYYPushManager context is NULL !")
            return
        }

        DebugLog.log("PushManager hiid = " + Axis.getService(CommonService::class.java)?.guid)

        // The log directory comes from the config, or else from the app cache directory; with a
        // null config and no cache dir it is null.
        val mYunLogPath: String? =
            serviceConfig?.logDir() ?: context?.cacheDir?.absolutePath
        YYPush.getInstace().setLogDir(mYunLogPath);

        // Applied before YYPush init and in every process, using the value PushHelper holds at
        // this moment. A later change delivered by ExtReportCallback only updates PushHelper, not
        // this option.
        PushHelper.getExtReportEnabled().also {
            DebugLog.log("PushManager setOptEnableExtReport = $it")
            if (it) {
                YYPush.getInstace().setOptionConfig(
                    OptionConfig.Builder()
                        .setOptEnableExtReport(true)
                        .build()
                )
            }
        }

        // Everything below, up to YYPush init, runs only in the main process. Other processes get
        // the log directory, the report option and the notification channels, but no client init.
        if (isMainProcess(context.applicationContext as Application)) {
            registerExtReportCallback()
            PushHelper.initApp(context.applicationContext as Application)
            DebugLog.log("PushManager main process init")

            if (EnvUtil.isTestEnv()) {
                // In the test environment the config's test IP is used, or else a built-in default
                // address.
                YYPush.getInstace().setPushTestEnvIp(serviceConfig?.testEnvIp() ?: "203.0.113.13")
                DebugLog.debug(
                    "PushManager" +
                        " main process init setPushTestEnvIp ${serviceConfig?.testEnvIp()}"
                )
                DebugLog.debug(
                    "PushManager" +
                        " large icon : ${serviceConfig?.largeIconRes() ?: 0},small icon:${serviceConfig?.smallIconRes() ?: 0}"
                )
            }

            // Storing the config here is what makes getIconResIds return real icon ids.
            config = serviceConfig
            YYPush.getInstace().initNotificationImg(
                serviceConfig?.largeIconRes() ?: 0,
                serviceConfig?.smallIconRes() ?: 0
            )

            // 开启暂停日志上传
            YYPush.getInstace().setYunlogOpen(serviceConfig?.yunLogOpen() ?: false)
            // 启用离线消息补取机制。
            YYPush.getInstace().setFetchOutlineMsgEnable(serviceConfig?.fetchOutLinMsgEnable() ?: false)
            // 开启定时轮询账户上报
            YYPush.getInstace().isNeedAccountSync(true)
            // 开启自定义轮询，1天1次
            val iboLinkPushPeroid = 1 * 24 * 60 * 60
            DebugLog.debug("PushManager，账号同步间隔时间:$iboLinkPushPeroid 秒")
            // 1 * 24 * 60 * 60 = 86400 seconds, so the account syncs once a day.
            YYPush.getInstace().setAccountSyncPeriod(iboLinkPushPeroid)
            var customHost =  serviceConfig?.customHost()
            // The host override is applied only for a non-null, non-empty value.
            if (!TextUtils.isEmpty(customHost)) {
                Logger.info("PushManager", "customHost:$customHost")
                YYPush.getInstace().setPushUrlDomain(customHost)
            }
            YYPush.getInstace().setHdid(context.applicationContext, HdidUtil.getHdid(context))

            // Called last so every option set above is in place when the client starts; the
            // version string is null if CommonService is unavailable.
            YYPush.getInstace().init(
                context.applicationContext,
                PushInitListener(),
                "YOUR_XIAOMI_APP_ID",
                "YOUR_XIAOMI_APP_KEY",
                Axis.getService(CommonService::class.java)?.version?.toString(),
                getAppId(context),
                pushProcessor
            )
        }

        // Runs for every process with a non-null context, including non-main ones.
        createNotificationChannels(context)
    }

    /**
     * True only if a running process with this pid is named exactly like the package. Any
     * exception, such as from a null process list, is printed and yields false, so init then skips
     * main-process setup.
     */
    fun isMainProcess(application: Application): Boolean {
        try {
            val am = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processInfos = am.runningAppProcesses
            val mainProcessName = application.packageName
            val myPid = Process.myPid()
            for (info in processInfos) {
                if (info.pid == myPid && mainProcessName == info.processName) {
                    return true
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }
}
