/*
 * Configures and drives the YYPush client. init2 maps the config's channel id to a register type
 * and fills the shared OptionConfig. In the main process only, it then sets up the token store,
 * notification template, account sync period and register channel, and initializes YYPush last;
 * notification channels are created in every process. The processor built here is reused by
 * handleYYPushIntent. bindAccount2 and unbindAccount share the uid kept in PushTokenStore, so
 * unbinding without an id falls back to the last bound one.
 */
package com.midaza.push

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
import push.callback.PushConfig
import com.ai.fly.push.processor.PushMsgProcessor
import com.ai.fly.push.processor.PushMsgProcessorDispatcher
import com.yy.pushsvc.YYPush
import com.yy.pushsvc.core.AppInfo
import com.yy.pushsvc.core.OptionConfig
import com.yy.pushsvc.core.config.ReportThirdTokenOption
import com.yy.pushsvc.newregist.RegisterType
import com.yy.pushsvc.report.PushReporter
import com.yy.pushsvc.template.TemplateConfig
import logging.debug
import logging.debugDefault
import logging.info
import app.runtime.RuntimeConfigHolder
import support.PushProviderList
import support.PushTokenStore
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.createTask

object PushManager {
    /**
     * Single instance shared by YYPush init and handleYYPushIntent, so intents are parsed by the
     * same processor that receives messages.
     */
    private val processor: PushMsgProcessor = PushMsgProcessorDispatcher()
    private val registChannel = PushRegistChannel()
    private fun log(log: String) {
        info("PushManager", log)
    }

    /**
     * bindAccount  通知服务器 ,  本机账号绑定的token
     */
    fun bindAccount2(uid: String) {
        // Saved before binding so that unbindAccount can fall back to this uid when called without
        // one.
        PushTokenStore.saveUid(uid)
        YYPush.getInstance().bindAccount(uid, 2, "")
    }


    @SuppressLint("WrongConstant")
    fun createNotificationChannels(context: Context) {
        // Below API 26 nothing is created. Above it, three channels are made: default, high and
        // max importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+
            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // android:importance="none|min|low|default|high|max"
            var channel: NotificationChannel = NotificationChannel(
                context.getString(R.string.default_notification_channel_id),
                context.getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)

            channel = NotificationChannel(
                context.getString(R.string.high_notification_channel_id),
                context.getString(R.string.high_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)

            // The variable is reused, but each earlier channel was already registered before being
            // replaced. Only this max channel also gets lights, vibration, private lock-screen
            // visibility and a badge.
            channel = NotificationChannel(
                context.getString(R.string.max_notification_channel_id),
                context.getString(R.string.max_notification_channel_name),
                NotificationManager.IMPORTANCE_MAX
            )
            channel.enableLights(true)
            channel.enableVibration(true)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            channel.importance = NotificationManager.IMPORTANCE_MAX
            channel.setShowBadge(true)
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun init2(context: Context?, pushConfig: PushConfig?) {
        var context = context
        var pushConfig = pushConfig
        // A null context logs and returns before any option, register type or channel is set.
        if (context == null) {
            debugDefault("PushManager", "VFlyYYPushManager context is NULL !")
            return
        }
        // A null config or any channel id other than 0, 1 or 2 passes null to setRegistType.
        val registType: RegisterType? = when (pushConfig?.channelId) {
            0 -> RegisterType.MID_PLATFORM
            1 -> RegisterType.BIZ_PLATFORM
            2 -> RegisterType.MID_BIZ_PLATFORM
            else -> null
        }
        YYPush.getInstance().setRegistType(registType)

        YYPush.getInstance().setLogHandler { msg -> log(msg) }

        val reportThirdTokenOption: ReportThirdTokenOption = ReportThirdTokenOption()
        // 3600000 × 24 × 2 = 172,800,000, which stays below Int.MAX_VALUE (2,147,483,647), so the
        // product does not overflow.
        reportThirdTokenOption.setReportInterval(3600000 * 24 * 2)
        // Optimization is on only when a config is given and its isDebug is true.
        reportThirdTokenOption.setEnableOptimize(pushConfig != null && pushConfig.isDebug)
        val optionConfig = OptionConfig.instance()
        optionConfig
            .setOptTestModle(false)
            .setOptInnerOnShow(false)
            .setOptEnableTemplate(true)
            .setOptEnableOutline(pushConfig?.isOfflineEnabled ?: false)
            .setReportThirdTokenOption(reportThirdTokenOption)

        val bReportVersion = PushTokenStore.isReportExtEnabled()
        debugDefault("PushManager", "setOptEnableExtReport = $bReportVersion")
        // When the store reports false, the ext-report option is left untouched rather than set to
        // false.
        if (bReportVersion) {
            optionConfig
                .setOptEnableExtReport(true)
        }

        // Token store, template, sync period, DNS name and YYPush init happen only in the main
        // process; other processes get just the options and channels.
        if (isMainProcess(context.applicationContext as Application)) {
            PushTokenStore.initStore(context.applicationContext as Application)
            debug("PushManager", "main process init")

            // A non-empty appKey turns test mode on, overriding the false set above. This works
            // because the option object is shared and this call comes later.
            if (!TextUtils.isEmpty(pushConfig?.appKey)) {
                optionConfig
                    .setOptTestModle(true)
                info("PushManager", " main process init setPushTestEnvIp " + pushConfig?.appKey)
            }

            info("PushManager", " large icon : ${pushConfig?.appId ?: 0},small icon:${pushConfig?.priority ?: 0}")
            // Priority is passed as the small icon and appId as the large one, each 0 without a
            // config. If an image fails to load, push_bg is used.
            YYPush.getInstance().setTemplateConfig(
                TemplateConfig()
                    .setNofiticationIcon(pushConfig?.priority ?: 0, pushConfig?.appId ?: 0)
                    .setImgFailCallback { _, _ ->
                        R.drawable.push_bg
                    }
            )

            // A positive switches level is used as the period directly. Otherwise silent mode
            // gives 5 × 60 = 300 and normal mode 24 × 60 × 60 = 86,400. Example: a level of 0 with
            // isSilent true yields 300.
            val pushAccountSyncPeriod: Int =
                RuntimeConfigHolder.instance.switches?.level
                    ?: 0
            if (pushAccountSyncPeriod > 0) {
                YYPush.getInstance().setAccountSyncPeriod(pushAccountSyncPeriod)
            } else {
                if (RuntimeConfigHolder.instance.switches?.isSilent == true) {  //静默期
                    YYPush.getInstance().setAccountSyncPeriod(5 * 60)
                } else {
                    YYPush.getInstance().setAccountSyncPeriod(24 * 60 * 60)
                }
            }
            PushReporter.getInstance().setCloseHiido(true)

            YYPush.getInstance().setIRegistChannel(registChannel)
            // The DNS name is set only when deviceId is present and not blank.
            if (pushConfig?.deviceId != null && (!(pushConfig?.deviceId).isNullOrBlank())) {
                //set dns name
                val deviceId = pushConfig?.deviceId
                AppInfo.instance().setDNSName(context!!, deviceId)
            }
            // Initialization comes after every option, template, period and channel above has been
            // applied.
            YYPush.getInstance().init(context.applicationContext, NoOpTokenCallback(), processor)
        }

        // 初始化推送渠道
        createNotificationChannels(context)
    }

    /**
     * Returns true only when a running process has this pid and is named exactly like the package.
     * No match, or any exception (including a null process list), yields false.
     */
    fun isMainProcess(application: Application): Boolean {
        try {
            val manager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningApps = manager.runningAppProcesses
            val mainProcessName = application.packageName
            val myPid = Process.myPid()
            for (info in runningApps) {
                if (info.pid == myPid && mainProcessName == info.processName) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Read from RuntimeConfigHolder on every access as (priority, appId), so later holder changes
     * are seen.
     */
    val syncConfig: Pair<Int, Int>
        /*
     * 动态取值
     * */
        get() = Pair<Int, Int>(RuntimeConfigHolder.instance.priority, RuntimeConfigHolder.instance.appId)

    fun handleYYPushIntent(intent: Intent): Boolean {
        return processor.handleIntent(intent)
    }


    fun reportToken() {
        // Fills a PushProviderList with ten provider names inside a task started on
        // CoroutinesTask.defaultContext.
        createTask {
            var list = PushProviderList()
            list.add("FCM")
            list.add("HUAWEI")
            list.add("Xiaomi")
            list.add("Meizu")
            list.add("vivo")
            list.add("OPPO")
            list.add("GeTui")
            list.add("JiGuang")
            list.add("Umeng")

            list.add("yypush")
        }.setWorkContext(tv.athena.util.taskexecutor.CoroutinesTask.defaultContext).start()

    }

    /**
     * unbindAccount  通知服务器 ,  本机账号没有绑定到token
     */
    fun unbindAccount(yyuid: String?) {
        // A null or empty yyuid falls back to the stored uid. If that is null, no unbind call is
        // made.
        val id = if (TextUtils.isEmpty(yyuid)) {
            //未传入时使用上次绑定的帐号id
            PushTokenStore.loadUid()
        } else {
            yyuid
        }
        if (id != null) {
            YYPush.getInstance().unBindAccount(id)
        }

        // The stored uid is cleared whether or not an unbind call was made.
        PushTokenStore.saveUid("")
    }

}
