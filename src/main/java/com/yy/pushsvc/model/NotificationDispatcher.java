package com.yy.pushsvc.model;

import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONObject;

/** Hands a notification event (arrived, clicked) of the push core's own notifications to the app. */
public class NotificationDispatcher {
    /** For channels that the app listens to by broadcast ("IM"). */
    public static void sendBroadcast(Context context, String type, String channel, long msgId, String payload, long pushId, int notifType) {
        Intent intent = new Intent(AppPushInfo.getPushReceiverAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("PushBroadcastType", type);
        intent.putExtra("NotificationPayload", payload == null ? new byte[0] : payload.getBytes());
        intent.putExtra("MsgID", msgId);
        intent.putExtra("PushID", pushId);
        intent.putExtra("ChannelType", channel);
        intent.putExtra("notification_type", notifType);
        context.sendBroadcast(intent);
    }

    /** Through the token store: recorded, reported, then dispatched to the app's callback. */
    public static void dispatchNotification(Context context, String type, String channel, JSONObject json, int notifType) {
        PushLog.inst().log("NotificationDispatcher.dispatchNotification type=" + type + ", notifType=" + notifType);
        TokenStore.getInstance().dispatchNotification(context, type, channel, json);
    }
}
