/*
 * Shows push messages whose JSON payload contains a "template" object as notifications built by
 * the push core, with activity trampolines for click and dismissal. templateNotificationIntercept
 * and handleUnreadTemplateNotification act only after setEnble(true). The first offers an intent
 * to each intercept in priority order, and the second shows the template messages of an offline
 * batch and reports their arrival. dealWithTemplateNotification builds and shows one notification,
 * counts it and adds it to the grouping manager.
 */
package com.yy.pushsvc.template;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.yy.pushsvc.NotificationCounter;
import com.yy.pushsvc.YYPush;
import com.yy.pushsvc.activity.EFoxCustomNotificationCancelActivity;
import com.yy.pushsvc.activity.EFoxCustomNotificationClickActivity;
import com.yy.pushsvc.core.R;
import com.yy.pushsvc.grouping.GroupingManager;
import com.yy.pushsvc.locknotification.LockIntercept;
import com.yy.pushsvc.receiver.YYPushMsgDispacher;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Template notifications: a payload that carries a "template" object ({title, content}) is shown by
 * the push core itself, with the click and cancel trampolines; the chain of intercepts
 * (TemplateIntercept, then LockIntercept for lock-screen messages) decides, while the app is in the background or the template option is on.
 */
public class TemplateManager {
    private static final String TAG = "TemplateManager";
    private static final TemplateManager INSTANCE = new TemplateManager();
    private final List<YYPushMsgDispacher.IChainIntercept> chain = new ArrayList<>();
    private volatile boolean enable;

    private TemplateManager() {
        chain.add(new TemplateIntercept());
        chain.add(new LockIntercept());
        // Sorted by descending priority, so the intercept with the higher getPriority is asked
        // first; equal priorities keep their add order because Collections.sort is stable.
        Collections.sort(chain, (a, b) -> b.getPriority() - a.getPriority());
    }

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    public void setEnble(boolean enable) {
        this.enable = enable;
    }

    /** True when a link of the chain took the message. */
    public boolean templateNotificationIntercept(Context context, Intent intent) {
        if (!enable) return false;
        for (YYPushMsgDispacher.IChainIntercept intercept : chain) {
            // The first intercept that returns true ends the walk, and later intercepts never see
            // the message.
            if (intercept.intercept(intent, context)) return true;
        }
        return false;
    }

    public boolean isTemplateNotification(Intent intent) {
        return template(intent.getByteArrayExtra("payload")) != null;
    }

    private static JSONObject template(byte[] payload) {
        try {
            // A payload that is not a JSON object, or that lacks an object under "template", gives
            // null; the bytes are decoded with the platform default charset.
            return payload == null ? null : new JSONObject(new String(payload)).optJSONObject("template");
        } catch (Exception e) {
            return null;
        }
    }

    /** Shows the template notification of the intent; false when it has none. */
    public boolean dealWithTemplateNotification(Context context, Intent intent) {
        byte[] payload = intent.getByteArrayExtra("payload");
        JSONObject template = template(payload);
        if (template == null) return false;
        // A missing MsgID gives 0, which folds to notification id 0. Two messages with the same
        // folded id share one notification slot, and the later one replaces the earlier.
        long msgId = intent.getLongExtra("MsgID", 0);
        long pushId = intent.getLongExtra("PushID", 0);
        String channelType = intent.getStringExtra("ChannelType");
        int notificationId = NotificationUtil.createNotificationId(msgId);
        String payloadStr = new String(payload);

        Intent click = new Intent(context, EFoxCustomNotificationClickActivity.class)
                .putExtra("payload", payloadStr).putExtra("msgId", msgId).putExtra("pushId", String.valueOf(pushId))
                .putExtra("channelType", channelType).putExtra("notificationId", notificationId)
                .putExtra("notification_type", 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent cancel = new Intent(context, EFoxCustomNotificationCancelActivity.class)
                .putExtra("payload", payloadStr).putExtra("msgId", msgId)
                .putExtra("channelType", channelType).putExtra("notificationId", notificationId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is required on PendingIntents of apps targeting Android 12 or later.
        // FLAG_UPDATE_CURRENT refreshes the extras when a PendingIntent with the same request code
        // and intent already exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        TemplateConfig config = YYPush.getInstace().getTemplateConfig();
        // The small icon falls back to the bundled logo when the template config gives resource id
        // 0. The dismissal request code notificationId + 1 differs from the click's notificationId
        // and cannot overflow, because createNotificationId stays below Integer.MAX_VALUE.
        Notification notification = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id))
                .setSmallIcon(config.getSmallIconResourceId() != 0 ? config.getSmallIconResourceId() : R.drawable.yy_bear_logo)
                .setContentTitle(template.optString("title"))
                .setContentText(template.optString("content"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notificationId, click, flags))
                .setDeleteIntent(PendingIntent.getActivity(context, notificationId + 1, cancel, flags))
                .build();
        new NotificationHandler(context, 0, notificationId, notification).showNotificationDelay(notificationId, notification, 0, true, null);
        NotificationCounter.getInstance().onShowNotification(notificationId);
        GroupingManager.addPush(String.valueOf(notificationId));
        PushLog.inst().log(TAG, "template notification shown id=" + notificationId);
        return true;
    }

    /** Shows the template messages of an offline batch and returns the others. */
    public JSONArray handleUnreadTemplateNotification(Context context, JSONArray msgs, String channel, YYPushMsgDispacher dispacher, int pushType) {
        // When templates are disabled, or the batch is null, the same array comes back unchanged,
        // so the caller handles every message itself.
        if (!enable || msgs == null) return msgs;
        JSONArray rest = new JSONArray();
        for (int i = 0; i < msgs.length(); i++) {
            JSONObject msg = msgs.optJSONObject(i);
            // Entries that are not JSON objects, or that have no payload, are passed through to
            // the returned array untouched.
            String payload = msg == null ? null : msg.optString("payload", null);
            if (payload != null && template(payload.getBytes()) != null) {
                Intent intent = new Intent().putExtra("payload", payload.getBytes()).putExtra("MsgID", msg.optLong("msgid"))
                        .putExtra("PushID", msg.optLong("pushid")).putExtra("ChannelType", channel).putExtra("pushType", pushType);
                if (dealWithTemplateNotification(context, intent)) {
                    // Only messages actually shown are reported as arrived, using the "msgid" and
                    // "pushid" fields of the batch entry, and they are left out of the returned
                    // array.
                    dispacher.onNotificationArrived(msg.optLong("msgid"), msg.optLong("pushid"), payload.getBytes(), channel, context, 1);
                    continue;
                }
            }
            rest.put(msgs.opt(i));
        }
        return rest;
    }

    public void clearBadgeCount() {
        NotificationCounter.getInstance().clear();
    }
}
