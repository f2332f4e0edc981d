/*
 * Turns a push message into a system notification and passes push events on. showNotification
 * builds the notification, posts it, reports the show to the push core and then calls
 * notifyArrived. For a click, reportClick and handleMessage are separate steps: the first reports
 * the click and the second hands the message to the app's message listener. The listener and the
 * context both come from RuntimeConfigHolder, and a step does nothing when the one it needs is
 * null.
 */
package support

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.runtime.RuntimeConfigHolder
import com.ai.fly.push.bean.PushMessage
import com.midaza.push.DefaultNotificationClickActivity
import com.midaza.push.PushManager
import com.midaza.push.R
import com.yy.pushsvc.YYPush
import com.yy.pushsvc.activity.EFoxCustomNotificationCancelActivity
import logging.info

/**
 * The app's side of a push message: shows a notification message (its click goes to
 * DefaultNotificationClickActivity, its dismissal to the push core's cancel trampoline), reports
 * shows and clicks, and hands arrivals and clicks to the app's message listener.
 */
object PushMessageHandler {
    private const val TAG = "PushMessageHandler"

    fun showNotification(context: Context, msg: PushMessage) {
        // The notification id doubles as the request code of both pending intents, and
        // FLAG_UPDATE_CURRENT lets a later message with the same id replace their extras. For
        // example, id 7 gives the click intent request code 7 and the dismissal intent request
        // code 8.
        val id = msg.createNotificationId()
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val click = Intent(context, DefaultNotificationClickActivity::class.java)
            .putExtras(msg.toBundle()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val cancel = Intent(context, EFoxCustomNotificationCancelActivity::class.java)
            .putExtra("msgId", msg.msgId).putExtra("notificationId", id)
            .putExtra("channelType", msg.channelType).putExtra("payload", msg.action)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A first value of 0 falls back to the module's push_bg drawable.
        val smallIcon = PushManager.syncConfig.first
        val notification = NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id))
            .setSmallIcon(if (smallIcon != 0) smallIcon else R.drawable.push_bg)
            .setContentTitle(msg.title)
            .setContentText(msg.desc)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, click, flags))
            .setDeleteIntent(PendingIntent.getActivity(context, id + 1, cancel, flags))
            .build()
        NotificationManagerCompat.from(context).notify(id, notification)
        info(TAG, "notification $id shown: ${msg.title}")
        YYPush.getInstace().uploadNotificationShowEvtToHiido(context, msg.channelType, msg.msgId, msg.pushId, false)
        // The listener hears of the arrival only after the notification is posted and its show is
        // reported.
        notifyArrived(msg)
    }

    fun notifyArrived(msg: PushMessage) {
        RuntimeConfigHolder.instance.messageListener?.onMessageArrived(msg)
    }

    fun reportClick(msg: PushMessage) {
        // Without a context the click is not reported at all.
        val context = RuntimeConfigHolder.instance.context ?: return
        YYPush.getInstace().uploadClickEvtToHiido(context, msg.channelType, msg.msgId, msg.pushId)
    }

    /** A clicked message: the app's listener opens its action. */
    fun handleMessage(msg: PushMessage) {
        RuntimeConfigHolder.instance.messageListener?.onMessageClicked(msg)
    }
}
