/*
 * Handles the cancel of a custom push notification as a short-lived activity. It reads the message
 * fields from its intent, clears grouping and repush state, and reports the cancel to the push
 * callback and to EFoxCustomCancelManager. Any throwable is logged, and finish runs either way.
 */
package com.yy.pushsvc.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.yy.pushsvc.receiver.YYPushCallBackManager
import com.yy.pushsvc.util.PushLog
import com.yy.pushsvc.grouping.GroupingManager
import com.yy.pushsvc.receiver.EFoxCustomCancelManager
import com.yy.pushsvc.repush.RepushManager

open class EFoxCustomNotificationCancelActivity : AppCompatActivity() {

    private val TAG = "EFoxCustomCancel"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            PushLog.inst().log("$TAG- onReceive: $intent")
            if (intent != null) {
                // Missing extras fall back to 0, and a notificationId of 0 is still passed on.
                val msgId = intent.getLongExtra("msgId", 0)
                val payload = intent.getStringExtra("payload")
                val notificationId = intent.getIntExtra("notificationId", 0)
                val channelType = intent.getStringExtra("channelType")

                PushLog.inst().log("$TAG- onReceive: notificationId=$notificationId")

                // GroupingManager is given the notification ID as its decimal string.
                GroupingManager.removePush(notificationId.toString() + "")
                RepushManager.getInstance().removeAll()
                // A missing or empty payload becomes an empty byte array, not null.
                YYPushCallBackManager.getInstance().pushCallback.onNotificationCancel(
                    msgId,
                    if (TextUtils.isEmpty(payload)) "".toByteArray() else payload!!.toByteArray(),
                    channelType,
                    this@EFoxCustomNotificationCancelActivity
                )
                RepushManager.getInstance().removeAll()
                EFoxCustomCancelManager.getInstance().onCancel(payload)
            }
        } catch (tr: Throwable) {
            PushLog.inst().log("$TAG- onReceive: " + Log.getStackTraceString(tr))
        }
        PushLog.inst().log("$TAG- EFoxCustomCancel finish ")
        finish()
    }

}
