/*
 * Hands the push library fixed settings. Two values are not constants: deviceId is fetched again
 * on each read through its getter, and isDebug is taken once from the app's debuggable flag. The
 * listeners close over the Context given to the constructor. Token updates, message arrivals and
 * lock-screen shows and closes are only logged. A click opens MainActivity with the message's
 * action.
 */
package com.ai.fly.push

import android.content.Context
import android.content.pm.ApplicationInfo
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.utils.CommonUtils2
import com.melvirex.vfly.bean.PushMessage
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.R
import logging.info
import push.callback.EventReporter
import push.callback.FileProvider
import push.callback.MessageListener
import push.callback.NotificationHandler
import push.callback.ProfileProvider
import push.callback.PushConfig
import push.callback.PushSwitches
import push.callback.PushTokenListener
import push.callback.TagProvider

/**
 * The app's push settings, handed to PushService.initPush at the Application's start: the device
 * id, the notification icons (appId = large, priority = small, as the push manager reads them),
 * offline pull on, and the listener that opens a clicked push's action in MainActivity.
 */
class AppPushConfig(private val app: Context) : PushConfig {
    override val appId: Int = R.drawable.push_bg
    override val appKey: String? = null
    override val channelId: Int = 2
    override val context: Context? = app
    /**
     * True only for debuggable builds. In Kotlin the infix `and` binds tighter than `!=`, so this
     * tests (flags and FLAG_DEBUGGABLE) != 0 once, at construction.
     */
    override val isDebug: Boolean = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    override val priority: Int = R.drawable.yy_bear_logo
    override val notificationHandler: NotificationHandler? = null
    override val retryCount: Int = 3
    override val fileProvider: FileProvider? = null
    override val eventReporter: EventReporter? = null
    override val profileProvider: ProfileProvider? = null
    override val isOfflineEnabled: Boolean = true
    override val tagProvider: TagProvider? = null
    /**
     * A getter rather than a stored value, so the id is read from CommonUtils2 on every access
     * instead of being captured when the config is built.
     */
    override val deviceId: String? get() = CommonUtils2.getDeviceId()

    /**
     * Fixed switches: push enabled, not silent, level 0.
     */
    override val switches: PushSwitches = object : PushSwitches {
        override val isEnabled: Boolean = true
        override val isSilent: Boolean = false
        override val level: Int = 0
    }

    /**
     * Only logs each value it receives; nothing is stored or forwarded from here.
     */
    override val tokenListener: PushTokenListener = PushTokenListener { info(TAG, "push token or tag: $it") }

    override val messageListener: MessageListener = object : MessageListener {
        override fun onMessageArrived(msg: PushMessage) = info(TAG, "push arrived: ${msg.msgId} ${msg.title}")

        // A message with no action still opens MainActivity, with an empty action string.
        override fun onMessageClicked(msg: PushMessage) = MainActivity.start(app, msg.action ?: "")

        // The screen message may be null, in which case the log shows "null" for its id.
        override fun onScreenMessageShown(msg: ScreenPushMsg?) = info(TAG, "screen push shown: ${msg?.msgId}")

        override fun onScreenMessageClosed(msg: ScreenPushMsg?) = info(TAG, "screen push closed: ${msg?.msgId}")
    }

    companion object {
        private const val TAG = "AppPushConfig"
    }
}
