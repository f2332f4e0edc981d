/*
 * Routes incoming screen push payloads either to immediate display in ScreenPushActivity or to one
 * cached preferences slot for later display, and reports show, click and close events.
 * dealScreenPushMsg parses the screenPush object, stamps it with delivery metadata and chooses a
 * path by showType and device state. showCachedPushMsg later reads the slot, starts the activity
 * and blanks the slot. Because one key holds the cache, a newer message overwrites an unshown
 * older one. Most helpers return early when the shared RuntimeConfigHolder context is null.
 */
package com.midaza.push.lockscreen

import android.content.Context
import android.app.KeyguardManager
import android.os.PowerManager
import android.os.SystemClock
import android.text.TextUtils
import app.log2.Logger
import app.runtime.RuntimeConfigHolder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melvirex.vfly.bean.ScreenPushMsg
import com.yy.pushsvc.YYPush
import prefs.PreferencesHelper
import analytics.Analytics
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.createTask

/**
 * Returns true whenever a screenPush object exists and the runtime context is set, even if
 * showType is neither 1 nor 2 and nothing is shown or cached.
 */
fun dealScreenPushMsg(
    context: Context?,
    channelType: String?,
    msgId: Long,
    data: JsonObject?
): Boolean {
    val screenPushStr = data?.get("screenPush")?.asJsonObject
    Logger.info("ScreenPushMsgUtils", "whs screenPushStr = $screenPushStr")
    // nothing can be handled before the runtime context is available
    RuntimeConfigHolder.instance.context ?: return false
    if (screenPushStr != null) {
        // Uses the holder context, not the context parameter, which is only used to start the
        // activity.
        val keyguardManager = RuntimeConfigHolder.instance.context
            ?.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        Logger.info("ScreenPushMsgUtils", "whs text: ${if (keyguardManager.isKeyguardLocked || !isScreenOn()) "锁屏了" else "屏幕亮着的"}")
        val screenPushMsg = Gson().fromJson(screenPushStr, ScreenPushMsg::class.java)
        // A missing pushId becomes 0.
        val pushId = data?.get("pushId")?.asLong ?: 0L
        screenPushMsg?.msgId = msgId
        screenPushMsg?.pushId = pushId
        screenPushMsg?.channelType = channelType
        // elapsedRealtime counts from boot, including sleep, so receivedTime compares only with
        // values from the same boot.
        screenPushMsg?.receivedTime = SystemClock.elapsedRealtime()
        // For showType 1, an unlocked device with the screen on only caches the message for later.
        // A locked device or a dark screen shows it at once over the lock screen.
        if (screenPushMsg?.showType == 1) {
            if (!keyguardManager.isKeyguardLocked && isScreenOn()) {
                // Caching writes preferences, so it runs on the IO context instead of the caller's
                // thread.
                createTask {
                    cachePushMsg(screenPushMsg)
                }
                    .setWorkContext(CoroutinesTask.ioContext)
                    .start()
            } else {
                Logger.info("ScreenPushMsgUtils", "whs 锁屏了 ")
                showScreenPushMsg(context, screenPushMsg)
            }
        } else if (screenPushMsg?.showType == 2) {
            // showType 2 ignores lock state: the message is shown immediately when the switches
            // exist and are enabled, and cached otherwise.
            val componentsConfig = RuntimeConfigHolder.instance.switches
            if (componentsConfig != null && componentsConfig.isEnabled) {
                showScreenPushMsg(context, screenPushMsg)
            } else {
                createTask {
                    cachePushMsg(screenPushMsg)
                }
                    .setWorkContext(CoroutinesTask.ioContext)
                    .start()
            }
        }
        return true
    }
    return false
}

/**
 * Starts the activity on the main context; with a null context the task does nothing.
 */
fun showScreenPushMsg(context: Context?, pushMsg: ScreenPushMsg) {
    createTask {
        if (context != null) {
            Logger.info("ScreenPushMsgUtils", "whs ScreenPushActivity.start")
            ScreenPushActivity.start(context, pushMsg)
        }
    }.setWorkContext(CoroutinesTask.MAIN).start()
}

/**
 * Skips messages flagged showed. Otherwise it writes into the single scr_push_msg slot, replacing
 * any earlier message, and apply() persists asynchronously.
 */
fun cachePushMsg(pushMsg: ScreenPushMsg) {
    if (pushMsg.showed) {
        return
    }

    if (RuntimeConfigHolder.instance.context == null) {
        return
    }

    val pushMsgStr  = Gson().toJson(pushMsg)
    PreferencesHelper.getInstance(RuntimeConfigHolder.instance.context?.applicationContext)
        .edit().putString("scr_push_msg", pushMsgStr).apply()
}

/**
 * Reads on the IO context, then hops to the main context to start the activity. The slot is
 * cleared right after scheduling the start, without waiting for it, so later calls find it empty.
 */
fun showCachedPushMsg(context: Context?) {
    if (context == null) {
        return
    }

    createTask {
        val pushMsg = getCachedPushMsg()
        Logger.info("ScreenPushMsgUtils", "pushMsg = $pushMsg")
        if (pushMsg != null) {
            createTask {
                ScreenPushActivity.start(context, pushMsg)
            }.setWorkContext(CoroutinesTask.MAIN)
                .start()
            clearCachedPushMsg()
        }
    }.setWorkContext(CoroutinesTask.ioContext)
        .start()
}

/**
 * Returns null for a missing context, an absent or empty slot, or JSON that fails to parse.
 */
fun getCachedPushMsg(): ScreenPushMsg? {
    if (RuntimeConfigHolder.instance.context == null) {
        return null
    }

    val str = PreferencesHelper.getInstance(RuntimeConfigHolder.instance.context)
        .getString("scr_push_msg", null)

    return if (TextUtils.isEmpty(str)) {
        null
    } else {
        try {
            Gson().fromJson(str, ScreenPushMsg::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}

fun clearCachedPushMsg() {
    if (RuntimeConfigHolder.instance.context == null) {
        return
    }

    // Blanks the slot with an empty string instead of removing the key; getCachedPushMsg treats
    // empty as no message.
    PreferencesHelper.getInstance(RuntimeConfigHolder.instance.context)
        .edit().putString("scr_push_msg", "").apply()
}

fun isScreenOn(): Boolean {
    if (RuntimeConfigHolder.instance.context == null) {
        return false
    }

    val powerManager = RuntimeConfigHolder.instance.context?.run { getSystemService(Context.POWER_SERVICE) } as PowerManager
    // isInteractive exists from API 20; older versions fall back to isScreenOn.
    val interactive = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
        powerManager.isInteractive
    } else powerManager.isScreenOn
    Logger.info("ScreenPushMsgUtils", "whs isSreenOn: $interactive")
    return interactive
}

fun notifyPushShown(pushMsg: ScreenPushMsg?) {
    // Listener callbacks fire only when channelId is non-zero, and a null listener is skipped.
    if (RuntimeConfigHolder.instance.channelId != 0) {
        RuntimeConfigHolder.instance.messageListener?.onScreenMessageShown(pushMsg)
    }
}

fun notifyPushDismissed(pushMsg: ScreenPushMsg?) {
    // Same channelId gate as notifyPushShown, using the close callback.
    if (RuntimeConfigHolder.instance.channelId != 0) {
        RuntimeConfigHolder.instance.messageListener?.onScreenMessageClosed(pushMsg)
    }
}

fun reportPushShow(pushMsg: ScreenPushMsg?) {
    Logger.info(
        "ScreenPushMsgUtils",
        "screen push reportEfoxPushMsgShow channelType: ${pushMsg?.channelType}, msgId: ${pushMsg?.msgId}, pushId: ${pushMsg?.pushId}"
    )

    if (RuntimeConfigHolder.instance.context == null) {
        return
    }

    // The push SDK upload is skipped when channelId is 1, and missing ids are sent as 0.
    if (RuntimeConfigHolder.instance.channelId != 1) {
        YYPush.getInstance().uploadNotificationShowEvtToHiido(
            RuntimeConfigHolder.instance.context,
            pushMsg?.channelType,
            pushMsg?.msgId ?: 0,
            pushMsg?.pushId ?: 0,
            false
        )
    }
}

/**
 * Same logging and gating as reportPushShow, but uploads a click event.
 */
fun reportPushClick(pushMsg: ScreenPushMsg?) {
    Logger.info(
        "ScreenPushMsgUtils",
        "screen push reportEfoxPushMsgClick channelType: ${pushMsg?.channelType}, msgId: ${pushMsg?.msgId}, pushId: ${pushMsg?.pushId}"
    )

    if (RuntimeConfigHolder.instance.context == null) {
        return
    }

    if (RuntimeConfigHolder.instance.channelId != 1) {
        YYPush.getInstance().uploadClickEvtToHiido(
            RuntimeConfigHolder.instance.context,
            pushMsg?.channelType,
            pushMsg?.msgId ?: 0,
            pushMsg?.pushId ?: 0
        )
    }
}

/**
 * Goes to the app analytics with no context or channelId check. A null message sends nothing, and
 * a null channelType is sent as an empty string.
 */
fun reportPushClose(pushMsg: ScreenPushMsg?) {
    if (pushMsg != null) {
        val params: MutableMap<String, String> = HashMap()
        params["msgId"] = "${pushMsg.msgId}"
        params["pushId"] = "${pushMsg.pushId}"
        params["channelType"] = pushMsg.channelType ?: ""
        Analytics.getInstance().reportEventWithParams("ScreenPushClose", "", params)
    }
}
