/*
 * Gives every IMsgArriveCallback event a default body that only writes a line to the Android log,
 * so an app's subclass overrides just the events it needs. onPushUnreadMsgReceived is the one
 * method with logic: it splits a JSON array of unread messages and feeds each entry to
 * onPushMessageReceived, so an override of that method also receives unread messages.
 * startClickActivity is a helper a subclass can call from its click handler to open an activity of
 * its choosing.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息到达回调接口抽象默认实现类. 用户可派生该类, 实现方法以获取不同类型消息到达的回调.
 */
public abstract class BaseMsgArriveCallback implements IMsgArriveCallback {
    public static final String TAG = "BaseMsgArriveCallback";

    public void onAppBindRes(int resCode, String accountId, Context ctx) {
        Log.i(TAG, "onAppBindRes: account=" + accountId);
    }

    public void onAppUnbindRes(int resCode, String accountId, Context ctx) {
        Log.i(TAG, "onAppUnbindRes,account=" + accountId);
    }

    public void onDelTagRes(int resCode, Context ctx) {
        Log.i(TAG, "onDelTagRes,resCode=" + resCode);
    }

    public void onNotificationArrived(long pushid, byte[] payload, String tokenType, Context ctx) {
        // Byte payloads are turned into text with the platform default charset, here and in the
        // other logging defaults.
        Log.i(TAG, "onNotificationArrived,payload=" + new String(payload));
    }

    public void onNotificationClicked(long pushid, byte[] payload, String tokenType, Context ctx) {
        Log.i(TAG, "onNotificationClicked,payload=" + new String(payload));
    }

    public void onPushMessageReceived(long pushid, byte[] msgBody, String tokenType, Context ctx, Map<String, String> msgData) {
        Log.i(TAG, "onPushMessageReceived,msgBody=" + new String(msgBody));
    }

    public void onPushMsgIntercept(long pushid, byte[] msgBody, String tokenType, int pushType, Context ctx) {
        Log.i(TAG, "onPushMsgIntercept,msgBody=" + new String(msgBody));
    }

    public void onPushUnreadMsgReceived(Context ctx, String tokenType, JSONArray array) {
        Log.i(TAG, "onPushUnreadMsgReceived,payload=" + array.toString());
        // Each element must be a JSON object holding msgid, payload and pushid; a missing key,
        // wrong type or non-object element throws, and that element is skipped after a stack trace
        // while the loop goes on. The msgid value is what gets passed as the push id, msgData is
        // null, and the pushid key must be present because reading it throws otherwise.
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = (JSONObject) (array.get(i));
                long pushid = obj.getLong("msgid");
                String payload = obj.getString("payload");
                obj.getLong("pushid");
                onPushMessageReceived(pushid, payload.getBytes(), tokenType, ctx, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onSetTagRes(int resCode, Context ctx) {
        Log.i(TAG, "onSetTagRes,resCode=" + resCode);

    }

    public void onTokenReceived(String tokenType, byte[] token, boolean bNeedReg, Context ctx) {
        Log.i(TAG, "onTokenReceived: type=" + tokenType + ",token=" + new String(token));
    }

    public void startClickActivity(long pushid, byte[] payload, Context ctx, Class clsActivity) {
        // NEW_TASK lets a non-Activity context such as a service or receiver start the activity;
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the class to the front and
        // hands it this intent instead of stacking a new copy. The push id travels as the string
        // extra msgid.
        Intent startMainIntent = new Intent(ctx, clsActivity);
        startMainIntent.putExtra("payload", new String(payload));
        startMainIntent.putExtra("msgid", pushid + "");
        startMainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startMainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(startMainIntent);
    }
}
