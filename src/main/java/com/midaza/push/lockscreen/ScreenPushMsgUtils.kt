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
import com.yy.pushsvc.BasePush
import prefs.PreferencesHelper
import stats.Analytics
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.b_2

/**
 * Returns true whenever data holds a screenPush object and the runtime context exists. This holds
 * even for a showType that is neither 1 nor 2, which is neither shown nor cached.
 */
fun dealScreenPushMsg(
    context: Context?,
    channelType: String?,
    msgId: Long,
    data: JsonObject?
): Boolean {
    // asJsonObject throws if screenPush is present but is not a JSON object.
    val screenPushStr = data?.get("screenPush")?.asJsonObject
    Logger.info("ScreenPushMsgUtils", "whs screenPushStr = $screenPushStr")
    // nothing can be handled before the runtime context is available
    RuntimeConfigHolder.instance.getContext() ?: return false
    if (screenPushStr != null) {
        val keyguardManager = RuntimeConfigHolder.instance.getContext()
            ?.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        Logger.info("ScreenPushMsgUtils", "whs text: ${if (keyguardManager.isKeyguardLocked || !isScreenOn()) "锁屏了" else "屏幕亮着的"}")
        val screenPushMsg = Gson().fromJson(screenPushStr, ScreenPushMsg::class.java)
        // A missing pushId becomes 0.
        val pushId = data?.get("pushId")?.asLong ?: 0L
        screenPushMsg?.msgId = msgId
        screenPushMsg?.pushId = pushId
        screenPushMsg?.channelType = channelType
        // Uses time since boot, not wall-clock time, so it is unaffected by clock changes.
        screenPushMsg?.receivedTime = SystemClock.elapsedRealtime()
        // showType 1 is shown at once only when the device is locked or the screen is off. On an
        // unlocked, lit screen it is cached for later.
        if (screenPushMsg?.showType == 1) {
            if (!keyguardManager.isKeyguardLocked && isScreenOn()) {
                b_2.a {
                    cachePushMsg(screenPushMsg)
                }
                    .j(CoroutinesTask.h)
                    .h()
            } else {
                Logger.info("ScreenPushMsgUtils", "whs 锁屏了 ")
                showScreenPushMsg(context, screenPushMsg)
            }
        } else if (screenPushMsg?.showType == 2) {
            val componentsConfig = RuntimeConfigHolder.instance.getSwitches()
            if (componentsConfig != null && componentsConfig.isEnabled()) {
                showScreenPushMsg(context, screenPushMsg)
            } else {
                b_2.a {
                    cachePushMsg(screenPushMsg)
                }
                    .j(CoroutinesTask.h)
                    .h()
            }
        }
        return true
    }
    return false
}

/**
 * A null context drops the message without logging.
 */
fun showScreenPushMsg(context: Context?, pushMsg: ScreenPushMsg) {
    b_2.a {
        if (context != null) {
            Logger.info("ScreenPushMsgUtils", "whs ScreenPushActivity.start")
            ScreenPushActivity.start(context, pushMsg)
        }
    }.j(CoroutinesTask.g).h()
}

/**
 * Only one message is kept, and each new one overwrites the previous. Messages already marked
 * showed are never stored.
 */
fun cachePushMsg(pushMsg: ScreenPushMsg) {
    if (pushMsg.showed) {
        return
    }

    if (RuntimeConfigHolder.instance.getContext() == null) {
        return
    }

    val pushMsgStr  = Gson().toJson(pushMsg)
    PreferencesHelper.getInstance(RuntimeConfigHolder.instance.getContext()?.applicationContext)
        .putString("scr_push_msg", pushMsgStr)
}

fun showCachedPushMsg(context: Context?) {
    if (context == null) {
        return
    }

    b_2.a {
        val pushMsg = getCachedPushMsg()
        Logger.info("ScreenPushMsgUtils", "pushMsg = $pushMsg")
        if (pushMsg != null) {
            // Starting and clearing run on different executors. The cache is cleared once the
            // start is scheduled, not after it runs, so a cached message is launched at most once.
            b_2.a {
                ScreenPushActivity.start(context, pushMsg)
            }.j(CoroutinesTask.g)
                .h()
            clearCachedPushMsg()
        }
    }.j(CoroutinesTask.h)
        .h()
}

fun getCachedPushMsg(): ScreenPushMsg? {
    if (RuntimeConfigHolder.instance.getContext() == null) {
        return null
    }

    val str = PreferencesHelper.getInstance(RuntimeConfigHolder.instance.getContext())
        .getString("scr_push_msg", null)

    // An empty string means cleared, as written by clearCachedPushMsg. Unparseable JSON returns
    // null but is left in storage.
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
    if (RuntimeConfigHolder.instance.getContext() == null) {
        return
    }

    // Writes "" rather than removing the key, and getCachedPushMsg treats "" as absent.
    PreferencesHelper.getInstance(RuntimeConfigHolder.instance.getContext())
        .putString("scr_push_msg", "")
}

fun isScreenOn(): Boolean {
    if (RuntimeConfigHolder.instance.getContext() == null) {
        return false
    }

    val powerManager = RuntimeConfigHolder.instance.getContext()?.run { getSystemService(Context.POWER_SERVICE) } as PowerManager
    // isInteractive exists from API 20, and older releases fall back to isScreenOn.
    val interactive = if (android.os.Build.VERSION.SDK_INT >= 20) {
        powerManager.isInteractive
    } else powerManager.isScreenOn
    Logger.info("ScreenPushMsgUtils", "whs isSreenOn: $interactive")
    return interactive
}

fun notifyPushShown(pushMsg: ScreenPushMsg?) {
    // Listeners are only notified when the channel id is non-zero.
    if (RuntimeConfigHolder.instance.getChannelId() != 0) {
        RuntimeConfigHolder.instance.getMessageListener()?.onScreenMessageShown(pushMsg)
    }
}

fun notifyPushDismissed(pushMsg: ScreenPushMsg?) {
    if (RuntimeConfigHolder.instance.getChannelId() != 0) {
        RuntimeConfigHolder.instance.getMessageListener()?.onScreenMessageClosed(pushMsg)
    }
}

fun reportPushShow(pushMsg: ScreenPushMsg?) {
    Logger.info(
        "ScreenPushMsgUtils",
        "screen push reportEfoxPushMsgShow channelType: ${pushMsg?.channelType}, msgId: ${pushMsg?.msgId}, pushId: ${pushMsg?.pushId}"
    )

    if (RuntimeConfigHolder.instance.getContext() == null) {
        return
    }

    // Channel id 1 skips the upload, though the log line above is still written.
    if (RuntimeConfigHolder.instance.getChannelId() != 1) {
        BasePush.getInstance().uploadNotificationShowEvtToHiido(
            RuntimeConfigHolder.instance.getContext(),
            pushMsg?.channelType,
            pushMsg?.msgId ?: 0,
            pushMsg?.pushId ?: 0,
            false
        )
    }
}

fun reportPushClick(pushMsg: ScreenPushMsg?) {
    Logger.info(
        "ScreenPushMsgUtils",
        "screen push reportEfoxPushMsgClick channelType: ${pushMsg?.channelType}, msgId: ${pushMsg?.msgId}, pushId: ${pushMsg?.pushId}"
    )

    if (RuntimeConfigHolder.instance.getContext() == null) {
        return
    }

    if (RuntimeConfigHolder.instance.getChannelId() != 1) {
        BasePush.getInstance().uploadClickEvtToHiido(
            RuntimeConfigHolder.instance.getContext(),
            pushMsg?.channelType,
            pushMsg?.msgId ?: 0,
            pushMsg?.pushId ?: 0
        )
    }
}

fun reportPushClose(pushMsg: ScreenPushMsg?) {
    // A null message reports nothing, and a null channelType is sent as "".
    if (pushMsg != null) {
        val params: MutableMap<String, String> = HashMap()
        params["msgId"] = "${pushMsg.msgId}"
        params["pushId"] = "${pushMsg.pushId}"
        params["channelType"] = pushMsg.channelType ?: ""
        Analytics.getInstance().reportEventWithParams("ScreenPushClose", "", params)
    }
}
