/*
 * Decides how a lock-screen push message is shown, caches it for later, and reports its show,
 * click and close events. dealScreenPushMsg parses the payload's screenPush object and stamps it
 * with ids, channel and receive time. It then either starts ScreenPushActivity on the main thread
 * or stores the message as JSON in one SharedPrefs slot on an IO thread. The context-only
 * showScreenPushMsg later reads that slot, starts the activity and clears it. The report functions
 * go either through ReportService with RxJava or through YYPush.
 */
package com.ai.fly.push.lockscreen

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.text.TextUtils

import com.ai.fly.base.BaseApplication
import com.ai.fly.base.service.ReportService
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.pushsvc.YYPush

import h.b.c1.b_2

import io.reactivex.disposables.Disposable

import lib.app.core.feature.push.report.PushReportType
import lib.app.core.module.push.channel.config.PushChannelConfig
import lib.common.log.DebugLog
import lib.common.pref.SharedPrefs
import lib.common.stat.core.api.EventReporter

import support.task.executor.coroutine.CoroutinesTaskBuilder

import tv.athena.core.axis.Axis
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * 启动屏保推送页面
 */
fun showScreenPushMsg(context: Context?, pushMsg: ScreenPushMsg) {
    // The activity is started on the main thread; a null context makes the task do nothing.
    CoroutinesTaskBuilder.newTask {
        if (context != null) {
            DebugLog.info("whs ScreenPushActivity.start")
            ScreenPushActivity.start(context, pushMsg)
        }
    }.apply { runOn(CoroutinesTask.MAIN) }.start()
}

/**
 * 屏幕是否亮着
 */
fun isScreenOn(): Boolean {
    val pm = RuntimeContext.getContext().getSystemService(Context.POWER_SERVICE) as PowerManager
    // isInteractive exists from API 20 (KITKAT_WATCH); older devices fall back to the deprecated
    // isScreenOn.
    val isScreenOn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
        pm.isInteractive
    } else {
        pm.isScreenOn
    }
    DebugLog.info("whs isSreenOn: " + isScreenOn)
    return isScreenOn
}

/**
 * A single slot: each newly cached message replaces the previous one.
 */
private const val SCR_PUSH_MSG_KEY = "scr_push_msg"

/**
 * 缓存屏保消息
 */
fun cacheScreenPushMsg(msg: ScreenPushMsg) {
    // Messages already marked as showed are not cached, so they cannot come back from the cache.
    if (!msg.showed) {
        SharedPrefs.get(RuntimeContext.getContext()).putString(SCR_PUSH_MSG_KEY, Gson().toJson(msg))
    }
}

fun clearCachedScreenPushMsg() {
    SharedPrefs.get(RuntimeContext.getContext()).putString(SCR_PUSH_MSG_KEY, "")
}

/**
 * 获取缓存的屏保消息
 */
fun getCachedScreenPushMsg(): ScreenPushMsg? {
    var msg: ScreenPushMsg? = null
    val json = SharedPrefs.get(RuntimeContext.getContext()).getString(SCR_PUSH_MSG_KEY, null as String?)
    // Null or empty text, as left by clearCachedScreenPushMsg, yields null; malformed JSON is
    // caught, printed and also yields null.
    if (!TextUtils.isEmpty(json)) {
        try {
            msg = Gson().fromJson(json, ScreenPushMsg::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return msg
}

fun showScreenPushMsg(context: Context?) {
    if (context != null) {
        // The cache read runs on IO; only the activity start hops to the main thread.
        CoroutinesTaskBuilder.newTask {
            val msg = getCachedScreenPushMsg()
            DebugLog.info("pushMsg = $msg")
            if (msg != null) {
                CoroutinesTaskBuilder.newTask {
                    ScreenPushActivity.start(context, msg)
                }.apply { runOn(CoroutinesTask.MAIN) }.start()
                // Cleared right after the main-thread start is scheduled, so a later call no
                // longer finds this message.
                clearCachedScreenPushMsg()
            }
        }.apply { runOn(CoroutinesTask.IO) }.start()
    }
}

/**
 * 屏保处理
 */
fun dealScreenPushMsg(context: Context?, channel: String?, msgId: Long, uploader: JsonObject?): Boolean {
    // asJsonObject throws if screenPush is present but not a JSON object; a missing key or null
    // uploader leads to returning false.
    val screenMsgString = uploader?.get("screenPush")?.asJsonObject
    DebugLog.info("whs screenPushStr = $screenMsgString")
    if (screenMsgString != null) {
        val screenPushMsg = screenMsgString
        val keyguardManager = RuntimeContext.getContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        DebugLog.info("whs text: " + if (!keyguardManager.isKeyguardLocked && isScreenOn()) "屏幕亮着的" else "锁屏了")
        val pushMsg = Gson().fromJson(screenPushMsg, ScreenPushMsg::class.java)
        // msgId comes from the parameter, pushId from the payload's pushId field (0 when absent);
        // receivedTime is milliseconds since boot.
        val msgIdLong = uploader?.get("pushId")?.asLong ?: 0L
        pushMsg?.msgId = msgId
        pushMsg?.pushId = msgIdLong
        pushMsg?.channelType = channel
        pushMsg?.receivedTime = SystemClock.elapsedRealtime()

        // showType 1: unlocked with the screen on means the message is cached for later; otherwise
        // it is shown at once, e.g. screen on but keyguard locked shows it.
        if (pushMsg != null && pushMsg.showType == 1) {
            if (!keyguardManager.isKeyguardLocked && isScreenOn()) {
                // 屏幕亮着时不弹出，缓存
                CoroutinesTaskBuilder.newTask {
                    cacheScreenPushMsg(pushMsg)
                }.apply { runOn(CoroutinesTask.IO) }.start()
            } else {
                DebugLog.info("whs 锁屏了 ")
                showScreenPushMsg(context, pushMsg)
            }
        } else if (pushMsg != null && pushMsg.showType == 2) { // 只在前台时展示
            if (RuntimeContext.getContext() is BaseApplication) {
                if ((RuntimeContext.getContext() as BaseApplication).isAppForeground()) {
                    showScreenPushMsg(context, pushMsg)
                }
            } else {
                CoroutinesTaskBuilder.newTask {
                    cacheScreenPushMsg(pushMsg)
                }.apply { runOn(CoroutinesTask.IO) }.start()
            }
        }
        // True whenever a screenPush object was present, even if showType was neither 1 nor 2 and
        // nothing was shown or cached.
        return true
    }
    return false
}

fun reportScreenPushClose(screenPushMsg: ScreenPushMsg?) {
    if (screenPushMsg != null) {
        val extra = HashMap<String, String>()
        extra["msgId"] = screenPushMsg.msgId.toString()
        extra["pushId"] = screenPushMsg.pushId.toString()
        extra["channelType"] = screenPushMsg.channelType ?: ""
        EventReporter.getInstance().reportEvent("ScreenPushClose", "", extra)
    }
}

/**
 * 上报消息收到
 */
fun reportVFlyPushMsgShow(pushMsg: ScreenPushMsg?): Disposable? {
    DebugLog.info("screen push reportVFlyPushMsgShow channelType: ${pushMsg?.channelType}, msgId: ${pushMsg?.msgId}, pushId: ${pushMsg?.pushId}")
    val report = Axis.getService(ReportService::class.java)
    if (report != null) {
        // A missing pushId becomes 0 and a channelType absent from the map becomes -1; the
        // Disposable lets the caller cancel, and null comes back when no ReportService is found.
        return report.reportPushStatus(pushMsg?.pushId ?: 0, PushChannelConfig.getChannelTypeMap()[pushMsg?.channelType] ?: -1, PushReportType.SHOW)
                ?.subscribeOn(b_2.b())
                ?.observeOn(b_2.b())
                ?.subscribe({
                    DebugLog.info("whs 上报推送消息状态 id=%d reportType=%d result=%d ${pushMsg?.pushId} ${PushReportType.SHOW.value} $it")
                }, ShowReportErrorLogger)
    }
    return null
}

/**
 * 上报消息点击
 */
fun reportVFlyPushMsgClick(pushMsg: ScreenPushMsg?): Disposable? {
    DebugLog.info("screen push reportVFlyPushMsgClick channelType: ${pushMsg?.channelType}, msgId: ${pushMsg?.msgId}, pushId: ${pushMsg?.pushId}")
    val report = Axis.getService(ReportService::class.java)
    if (report != null) {
        // Same as the show report, but with PushReportType.CLICK and ClickReportErrorLogger for
        // failures.
        return report.reportPushStatus(pushMsg?.pushId ?: 0, PushChannelConfig.getChannelTypeMap()[pushMsg?.channelType] ?: -1, PushReportType.CLICK)
                ?.subscribeOn(b_2.b())
                ?.observeOn(b_2.b())
                ?.subscribe({
                    DebugLog.info("whs 上报推送消息状态 id=%d reportType=%d result=%d ${pushMsg?.pushId} ${PushReportType.CLICK.value} $it")
                }, ClickReportErrorLogger)
    }
    return null
}

/**
 * 上报efox消息收到
 */
fun reportEfoxPushMsgShow(pushMsg: ScreenPushMsg?) {
    DebugLog.info("screen push reportEfoxPushMsgShow channelType: ${pushMsg?.channelType}, msgId: ${pushMsg?.msgId}, pushId: ${pushMsg?.pushId}")
    // Missing msgId or pushId are passed as 0; channelType is passed through as is, possibly null.
    YYPush.getInstace().uploadNotificationShowEvtToHiido(RuntimeContext.getContext(), pushMsg?.channelType, pushMsg?.msgId
            ?: 0, pushMsg?.pushId ?: 0, false)
}

/**
 * 上报efox消息点击
 */
fun reportEfoxPushMsgClick(pushMsg: ScreenPushMsg?) {
    DebugLog.info("screen push reportEfoxPushMsgClick channelType: ${pushMsg?.channelType}, msgId: ${pushMsg?.msgId}, pushId: ${pushMsg?.pushId}")
    YYPush.getInstace().uploadClickEvtToHiido(RuntimeContext.getContext(), pushMsg?.channelType, pushMsg?.msgId
            ?: 0, pushMsg?.pushId ?: 0)
}
