package com.yy.pushsvc;

import android.content.Context;

import java.util.Map;

import org.json.JSONArray;

/**
 * The app's receiver of what the push core delivers: bind and tag results, tokens, messages,
 * notification arrivals, clicks and cancels.
 */
public interface IMsgArriveCallback {
    void onAppBindRes(int resCode, String accountId, Context ctx);

    void onAppUnbindRes(int resCode, String accountId, Context ctx);

    void onDelTagRes(int resCode, Context ctx);

    void onSetTagRes(int resCode, Context ctx);

    void onNotificationArrived(long pushid, byte[] payload, String tokenType, Context ctx);

    void onNotificationClicked(long pushid, byte[] payload, String tokenType, Context ctx);

    void onPushMessageReceived(long pushid, byte[] msgBody, String tokenType, Context ctx, Map<String, String> msgData);

    void onPushMsgIntercept(long pushid, byte[] msgBody, String tokenType, int pushType, Context ctx);

    void onPushUnreadMsgReceived(Context ctx, String tokenType, JSONArray array);

    void onTokenReceived(String tokenType, byte[] token, boolean bNeedReg, Context ctx);

    /** A notification of the core was dismissed by the user. */
    default void onNotificationCancel(long msgId, byte[] payload, String channelType, Context ctx) {
    }
}
