/*
 * Handles a tap on a custom push notification. The activity passes its starting intent to
 * handleIntent and finishes at once. handleIntent clears the notification's counter, repush,
 * grouping and status-bar state. It then routes the click as a broadcast for the IM channel, or as
 * a JSON object for NotificationDispatcher for other channels. Throwables are logged instead of
 * propagated.
 */
package com.yy.pushsvc.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.yy.pushsvc.NotificationCounter
import com.yy.pushsvc.util.PushLog
import com.yy.pushsvc.grouping.GroupingManager
import com.yy.pushsvc.model.NotificationDispatcher
import com.yy.pushsvc.repush.RepushManager
import com.yy.pushsvc.util.NotificationUtil

import org.json.JSONObject

open class EFoxCustomNotificationClickActivity : AppCompatActivity() {

    private val TAG = "EFoxCustomClick"

    /**
     * Public, and it does not finish the activity itself, so it can be called with any intent.
     */
    fun handleIntent(intent: Intent) {
        try {
            // Without a payload extra, nothing is cleared or dispatched, and only an error is
            // logged.
            if (intent.hasExtra("payload")) {
                val msgId = intent.getLongExtra("msgId", 0)
                val pushid = intent.getStringExtra("pushId")
                val channelType = intent.getStringExtra("channelType")
                val notificationId = intent.getIntExtra("notificationId", 0)
                val payload = intent.getStringExtra("payload")
                val notification_type = intent.getIntExtra("notification_type", 1)
                // A missing, empty or non-numeric pushId leaves 0. For example "abc" fails toLong,
                // the failure is logged, and 0 is sent.
                var nPushId: Long = 0
                if (!TextUtils.isEmpty(pushid)) {
                    try {
                        nPushId = pushid!!.toLong()
                    } catch (tr: Throwable) {
                        PushLog.inst().log("$TAG.onCreate, exception:$tr")
                    }
                }

                NotificationCounter.getInstance()
                    .onCancelNotification(NotificationUtil.createNotificationId(msgId))
                RepushManager.getInstance().removeAll()
                GroupingManager.removePush(notificationId.toString() + "")
                NotificationUtil.cancleNotification(this, notificationId)
                NotificationUtil.collapseStatusBar(this)
                // The constant comes first, so a null channelType goes to the JSON branch.
                if ("IM" == channelType) {
                    NotificationDispatcher.sendBroadcast(
                        this,
                        "NotificationClicked",
                        channelType,
                        msgId,
                        payload,
                        nPushId,
                        notification_type
                    )
                } else {
                    // The JSON keys are lower-case msgid and pushid, unlike the intent extras.
                    val json = JSONObject()
                    json.put("payload", payload)
                    json.put("msgid", msgId)
                    json.put("pushid", nPushId)
                    NotificationDispatcher.dispatchNotification(
                        this,
                        "NotificationClicked",
                        channelType,
                        json,
                        notification_type
                    )
                }
            } else {
                Log.e(TAG, "onReceive: no payload!")
            }
        } catch (tr: Throwable) {
            PushLog.inst().log("$TAG.onCreate, exception:$tr")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        window.addFlags(262160)
        val startIntent = intent
        if (startIntent != null) {
            handleIntent(startIntent)
        }

        PushLog.inst().log("$TAG- $TAG finish ")
        finish()
    }

}
