/*
 * Keeps push tokens per channel in memory, copies selected ones into a local database, and turns
 * incoming push messages, offline message batches, notification events and bind/tag results into
 * intents for the host app's own package. One shared instance is used. init should run first to
 * set mDbHelper: until then duplicate filtering and message saving do nothing, though the
 * statistics paths create the helper on demand. Message paths keep one order: report the raw
 * receipt, drop a known msgid, store the msgid, broadcast the intent, then record a statistics
 * row, send it over HTTP and report events. The message and token entry points are synchronized on
 * the instance; the notification, bind-result and database helpers are not.
 */
package com.yy.pushsvc.simplify;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.yy.pushsvc.core.DeviceProxy;
import com.yy.pushsvc.core.Property;
import com.yy.pushsvc.receiver.YYPushMsgDispacher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.YYPushReportStatisticsHttp;
import com.yy.pushsvc.report.YYTokenBindHttp;
import com.yy.pushsvc.report.YYTokenUnBindHttp;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.StringUtil;
import com.yy.pushsvc.yunlog.KLogW;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenStore {
    /**
     * Created when the class loads; getInstance returns this object.
     */
    public static TokenStore mInstance = new TokenStore();

    /**
     * Set by init or on demand by the statistics methods; while null, saveRecvMsg, isDuplicateMsg,
     * saveBindInfo and removeBindInfo skip their work.
     */
    public volatile PushDBHelper mDbHelper = null;
    /**
     * Account currently bound; getBindAccount parses its mAccount and removeBindInfo blanks it.
     */
    public volatile PushDBHelper.PushAccountInfo mBindInfo = new PushDBHelper.PushAccountInfo();

    // vendor<type, token>
    public ConcurrentHashMap<String, String> mTokens = new ConcurrentHashMap<String, String>();

    /**
     * Filled from the stored device info in init, by addToken for "yypush", and by
     * saveYYTokenToDb.
     */
    public volatile String mYYToken = "";
    /**
     * One slot shared by the "Xiaomi" and "HUAWEI" channels, so the later of the two wins; loaded
     * from the database in init and used as the fallback in getSysToken and getTokenMask.
     */
    public volatile String mThirdPartyToken = "";
    /**
     * Persisted FCM token, loaded in init; getFcmToken prefers the live entry in mTokens.
     */
    public volatile String mFcmToken = "";
    /**
     * Either read from stored device info or built from AppPackageUtil.getMac in init; getMacAddr
     * turns it back into a String.
     */
    public volatile byte[] mMacAddr; // mac address

    /**
     * Maps a channel name to the numeric type sent in statistics: "Xiaomi" 1, "HUAWEI" 2, "FCM"
     * 128, "yypush" 0, and -1 for any other name, which callers use to skip the statistics upload.
     * Matching is case-sensitive, so "xiaomi" gives -1, and a null name throws from the switch.
     * The values 1, 2 and 128 are the same bits getTokenMask sets.
     */
    private int convertChannelType(String channelType) {
        int ChannelType = -1;
        switch (channelType) {
        case "Xiaomi": {
            ChannelType = 1;
            break;
        }
        case "HUAWEI": {
            ChannelType = 2;
            break;
        }
        case "FCM": {
            ChannelType = 128;
            break;
        }
        case "yypush": {
            ChannelType = 0;
            break;
        }
        }

        return ChannelType;
    }

    public static TokenStore getInstance() {
        return mInstance;
    }

    // 每个厂商的token保存在内存中，第三方token同时保存到DB
    public synchronized void addToken(Context context, String channelType, String token) {
        // Every call, even with an unchanged token, runs the retries at the end of this method.
        PushLog.inst().log("TokenStore.addToken, type = " + channelType + ",token = " + token);
        mTokens.put(channelType, token);

        // The "yypush" token is only kept in memory here; saveYYTokenToDb is what persists it.
        if (channelType.equals("yypush")) {
            mYYToken = token;
        } else {
            // save third part token to db
            if (mDbHelper != null) {
                // Without mDbHelper the vendor tokens reach only mTokens, not the fields below,
                // though getSysToken and getFcmToken still find them there. Channel names other
                // than these three also stay only in mTokens.
                if (channelType.equals("Xiaomi")
                        || channelType.equals("HUAWEI")) {
                    // "Xiaomi" and "HUAWEI" write the same key, so the last one saved is what init
                    // reloads.
                    mDbHelper.addOrUpdateStrKey2StrVal("DBKeyThirdPartyToken", token);
                    mThirdPartyToken = token;
                } else if (channelType.equals("FCM")) {
                    mDbHelper.addOrUpdateStrKey2StrVal("DBKeyFcmToken", token);
                    mFcmToken = token;
                }
            }
        }
        // A non-empty failed account marks a bind that has not yet succeeded; a token arrival
        // triggers a new attempt with that account.
        if (!YYTokenBindHttp.getinstance().getBindFailedAccount().equals("")) {
            YYTokenBindHttp.getinstance().bindAccount(context,
                    YYTokenBindHttp.getinstance().getBindFailedAccount());
        }
        // Same retry for an account whose unbind failed earlier.
        if (!YYTokenUnBindHttp.getinstance().getUnBindFailedAccount().equals("")) {
            YYTokenUnBindHttp.getinstance().unBindAccount(context,
                    YYTokenUnBindHttp.getinstance().getUnBindFailedAccount());
        }
    }

    /**
     * Parses the text and hands it to the JSONObject overload; malformed JSON is logged and
     * returns false before any event is reported.
     */
    public synchronized boolean dispacthMsg(Context context, String msgType, String msg) {
        JSONObject jsonobj;
        try {
            jsonobj = new JSONObject(msg);
            return dispacthMsg(context, msgType, jsonobj);
        } catch (JSONException e) {
            PushLog.inst().log("TokenStore.dispatcher msg (" + msg + ") error: "
                    + StringUtil.exception2String(e));
            return false;
        }
    }

    /**
     * Returns true only when the message was new and the broadcast and reporting all finished; a
     * duplicate msgid or any exception gives false.
     */
    public synchronized boolean dispacthMsg(Context context, String msgType, JSONObject jsonObject) {
        try {
            // The reporter is set up with the application context before reportEvent and the event
            // report at the end use it.
            PushReporter.getInstance().init(context.getApplicationContext());
            // A missing or non-numeric msgid or pushid reads as 0, so messages lacking msgid all
            // share id 0 for the duplicate check.
            long msgID = getLongFromJsonObject(jsonObject, "msgid");
            long pushID = getLongFromJsonObject(jsonObject, "pushid");
            // Sent before the duplicate check, so "receiver_all_push" counts duplicates too.
            reportEvent(context, "AppMsgReceivedAll", msgType,
                    String.valueOf(pushID), String.valueOf(msgID), false);

            // 已经存在的msgid需要过滤
            if (isDuplicateMsg(msgID)) {
                PushLog.inst().log("TokenStore.dispactherMsg from json msgid=" + msgID
                        + ", db has same msgid and fiter the pushmsg.");
                return false;
            }

            // 将新msgid入库
            PushDBHelper.PushRecvMsg pushRecvMsg = new PushDBHelper.PushRecvMsg(msgID,
                    String.valueOf(getBindAccount()), msgType, mTokens.get(msgType));
            // Stored before broadcasting so a re-delivery arriving later is filtered above; the
            // token saved is null if this channel never called addToken.
            saveRecvMsg(pushRecvMsg);

            // A missing payload becomes "", so getBytes below never runs on null.
            String sPayload = getStringFromJsonObject(jsonObject, "payload");
            PushLog.inst().log("TokenStore.dispactherMsg from json msgid=" + msgID
                    + ", channeltype = " + msgType + ", payload = " + sPayload + ", pushid = "
                    + pushID);
            // Sent only for new messages; reportEvent turns it into per-channel receive and show
            // events.
            reportEvent(context, "AppMsgReceived", msgType,
                    String.valueOf(pushID), String.valueOf(msgID), false);

            // 广播
            String sReceiverAction = AppPushInfo.getPushReceiverAction(context);
            // setPackage limits delivery to components of this app.
            Intent intent = new Intent(sReceiverAction);
            // Only FCM messages carry "MsgData"; its entries are copied into a HashMap so they can
            // travel as one serializable extra, and an absent or empty map adds no extra.
            if (msgType.equals("FCM")) {
                Map<String, String> msgData = getMapFromJsonObject(jsonObject, "MsgData");
                HashMap<String, String> outputData = new HashMap<>();
                if (msgData != null) {
                    for (Map.Entry<String, String> entry : msgData.entrySet()) {
                        outputData.put(entry.getKey(), entry.getValue());
                    }
                }
                if (outputData.size() > 0) {
                    PushLog.inst().log(
                            "TokenStore.dispacthMsg put msgdata to intent, msgdata:"
                                    + outputData.toString());
                    intent.putExtra("MsgData", outputData);
                }
            }
            // The payload goes as bytes in the platform default charset; pushType 0 marks a live
            // message, while dispacthUnreadMsg sends 1.
            intent.putExtra("ChannelType", msgType);
            intent.putExtra("payload", sPayload.getBytes());
            intent.putExtra("MsgID", msgID);
            intent.putExtra("pushType", 0);
            intent.setPackage(context.getApplicationContext().getPackageName());

            YYPushMsgDispacher.getInstance().dispatch(intent);

            // 上报打点
            if (convertChannelType(msgType) != -1) {
                // Only the four known channels get a statistics row. Type 128 takes the FCM token
                // and the others, "yypush" included, take getSysToken; for example "HUAWEI" gives
                // type 2 and the Xiaomi or HUAWEI token.
                String thirdToken = "";
                if (convertChannelType(msgType) != 128) {
                    thirdToken = this.getSysToken();
                } else {
                    thirdToken = this.getFcmToken();
                }
                // stat 2 is the value this class uses for an arrival; dispatchNotification sends 4
                // for clicks.
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("type", convertChannelType(msgType));
                jsonObject1.put("msgID", msgID);
                jsonObject1.put("pushID", pushID);
                jsonObject1.put("stat", 2);
                jsonObject1.put("thirdToken", thirdToken);

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonObject1);
                // The row is written locally before the HTTP send; getUnReportedStasticsFromDb and
                // removeReportedStatistics read and clear these rows by msgID and stat.
                if (mDbHelper != null) {
                    mDbHelper.recordReportStatistics(msgType, msgID, pushID, 2, thirdToken);
                } else {
                    mDbHelper = PushDBHelper.getInstance(context);
                    mDbHelper.recordReportStatistics(msgType, msgID, pushID, 2, thirdToken);
                }

                // Sends a one-element array for this message only.
                YYPushReportStatisticsHttp.getInstance().doReportStatisticsByHttp(
                        context.getApplicationContext(), jsonArray);
            }

            // hiido 打点
            Property notification = new Property();
            // "unread" is false for live messages, and the current notification permission is
            // attached to the event.
            notification.putString("msgid", String.valueOf(msgID));
            notification.putString("pushid", String.valueOf(pushID));
            notification.putString("unread", String.valueOf(false));
            notification.putString("NotificationPermission", String.valueOf(NotificationManagerCompat
                    .from(context.getApplicationContext()).areNotificationsEnabled()));
            PushReporter.getInstance().reportNotificationEventToHiido(
                    "PushMessageArrived", msgType, notification);

            return true;
        } catch (Exception e) {
            // This also catches failures after the intent went out, so false does not always mean
            // nothing was broadcast.
            PushLog.inst().log(
                    "TokenStore.dispatcher msg (" + jsonObject.toString() + ") error: "
                            + StringUtil.exception2String(e));
            return false;
        }
    }

    /**
     * Handles a batch of offline messages. Each entry is reported, dropped if its msgid is known,
     * reshaped, and stored and reported through reportUnreadMsg. The new entries then go out
     * together in one intent. An exception while reading an entry ends the loop and skips the
     * broadcast for the whole batch.
     */
    public synchronized void dispacthUnreadMsg(Context context, String msgType, String msgFrom,
            JSONArray jsonArray) {
        try {
            JSONArray recvMsgArray = new JSONArray();
            PushLog.inst().log(
                    "TokenStore.dispatchUnreadMsg unreadMsg size:" + jsonArray.length());
            PushReporter.getInstance().init(context.getApplicationContext());

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is read as a string and re-parsed, so elements given as JSON text
                // and elements given as objects both work.
                JSONObject jsonobj = new JSONObject(jsonArray.getString(i));
                // Accepts both "msgid" and "msgId" (and "pushid"/"pushId"); for example
                // {"msgId":5,"pushId":9} gives 5 and 9, and an entry with neither key gives 0.
                long unreadMsgID = getLongFromJsonObject(jsonobj,
                        jsonobj.has("msgid") ? "msgid" : "msgId");
                long unreadPushID = getLongFromJsonObject(jsonobj,
                        jsonobj.has("pushid") ? "pushid" : "pushId");

                // Reported for every entry, duplicates included, before filtering.
                reportEvent(context, "AppOutlineMsgReceivedAll", msgType,
                        String.valueOf(unreadPushID), String.valueOf(unreadMsgID), true);

                // 存在的msgid需要过滤
                if (isDuplicateMsg(unreadMsgID)) {
                    // Duplicates are left out of the broadcast batch and get no further reports.
                    PushLog.inst().log(
                            "TokenStore.reportUnreadMsg from json msgid=" + unreadMsgID
                                    + ", db has same msgid and fiter the pushmsg.");
                    continue;
                }

                String payload = getStringFromJsonObject(jsonobj, "payload");
                // 重新封装一下离线消息
                JSONObject dataObj = new JSONObject();
                // Keys are rewritten in lower case whatever spelling the input used, so receivers
                // see one format.
                dataObj.put("msgid", unreadMsgID);
                dataObj.put("payload", payload);
                dataObj.put("pushid", unreadPushID);
                // The entry joins the batch before reportUnreadMsg runs; that method catches its
                // own exceptions, so a reporting failure does not drop the entry from the
                // broadcast.
                recvMsgArray.put(dataObj);

                // 将新msgid入库并上报
                reportUnreadMsg(context, msgType, msgFrom, unreadMsgID, unreadPushID, payload);

            }
            // 广播,有离线消息才广播
            if (recvMsgArray.length() > 0) {
                // 构造离线消息的intent
                String sReceiverAction = AppPushInfo.getPushReceiverAction(context);
                // The whole batch travels as JSON text under "unreadMsgJson" with pushType 1,
                // without the per-message payload and MsgID extras of the live path.
                Intent intent = new Intent(sReceiverAction);
                intent.putExtra("ChannelType", msgType);
                intent.putExtra("unreadMsgJson", recvMsgArray.toString());
                intent.setPackage(context.getApplicationContext().getPackageName());
                intent.putExtra("pushType", 1);

                YYPushMsgDispacher.getInstance().dispatch(intent);
            } else {
                // Nothing is broadcast when every entry was a duplicate or the array was empty.
                PushLog.inst().log("TokenStore.dispatchUnreadMsg has no unreadMsg");
            }
        } catch (Exception e) {
            // The failing input is logged and no exception reaches the caller.
            PushLog.inst().log(
                    "TokenStore.dispacthUnreadMsg msg (" + jsonArray.toString() + ") error: "
                            + StringUtil.exception2String(e));
        }
    }

    /**
     * Announces a token to the app without storing it; addToken does the storing.
     */
    public synchronized void dispatchToken(Context context, String tokenName, String token) {
        PushLog.inst().log(
                "TokenStore.dispatcherToken, token from: " + tokenName + ",value:" + token);
        // A null or empty token sends no intent.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        String sReceiverAction = AppPushInfo.getPushReceiverAction(context);
        Intent intent = new Intent(sReceiverAction);
        intent.setPackage(context.getApplicationContext().getPackageName());
        // The token is sent as bytes, with its source channel under "RealTokenType".
        intent.putExtra("token_key_v1", token.getBytes());
        intent.putExtra("RealTokenType", tokenName);
        YYPushMsgDispacher.getInstance().dispatch(intent);
    }

    /**
     * resCode only appears in the log; the intent carries index under "RegPushAppRes" plus the
     * account.
     */
    public void dispatchBindRes(Context context, int resCode, String account, int index) {
        PushLog.inst().log(
                "TokenStore.dispatchBindRes, appId/account/rescode = " + resCode + "/" + account
                        + "/" + index);

        String sReceiverAction = AppPushInfo.getPushReceiverAction(context);
        Intent intent = new Intent(sReceiverAction);
        intent.setPackage(context.getApplicationContext().getPackageName());
        intent.putExtra("RegPushAppRes", index);
        intent.putExtra("account", account);
        YYPushMsgDispacher.getInstance().dispatch(intent);
    }

    /**
     * Mirror of dispatchBindRes, using the "UnregPushAppRes" extra.
     */
    public void dispatchUnBindRes(Context context, int resCode, String account, int index) {
        PushLog.inst().log(
                "TokenStore.dispatchUnBindRes, appId/account/rescode = " + resCode + "/" + account
                        + "/" + index);

        String sReceiverAction = AppPushInfo.getPushReceiverAction(context);
        Intent intent = new Intent(sReceiverAction);
        intent.setPackage(context.getApplicationContext().getPackageName());
        intent.putExtra("UnregPushAppRes", index);
        intent.putExtra("account", account);
        YYPushMsgDispacher.getInstance().dispatch(intent);
    }

    /**
     * Only index reaches the app, under "setTagRes"; resCode is only logged.
     */
    public void dispatchSetTagRes(Context context, int resCode, int index) {
        PushLog.inst().log("TokenStore.dispatchSetTagRes, appID/rescode = " + resCode + "/" + index);

        String sReceiverAction = AppPushInfo.getPushReceiverAction(context);
        Intent intent = new Intent(sReceiverAction);
        intent.setPackage(context.getApplicationContext().getPackageName());
        intent.putExtra("setTagRes", index);
        YYPushMsgDispacher.getInstance().dispatch(intent);
    }

    /**
     * Same as dispatchSetTagRes, using the "delTagRes" extra.
     */
    public void dispatchDelTagRes(Context context, int resCode, int index) {
        PushLog.inst().log("TokenStore.dispatchDelTagRes, appID/rescode = " + resCode + "/" + index);

        String sReceiverAction = AppPushInfo.getPushReceiverAction(context);
        Intent intent = new Intent(sReceiverAction);
        intent.setPackage(context.getApplicationContext().getPackageName());
        intent.putExtra("delTagRes", index);
        YYPushMsgDispacher.getInstance().dispatch(intent);
    }

    /**
     * Parse failures are logged and nothing is dispatched.
     */
    public void dispatchNotification(Context context, String broadCastType, String msgType,
            String notification) {
        try {
            JSONObject jsonObject = new JSONObject(notification);
            dispatchNotification(context, broadCastType, msgType, jsonObject);
        } catch (JSONException e) {
            PushLog.inst().log(
                    "TokenStore.dispatcher notification (" + notification + ") error: "
                            + StringUtil.exception2String(e));
        }
    }

    /**
     * Handles notification arrival and click events. Unlike dispacthMsg there is no duplicate
     * check before broadcasting, so each event is broadcast and reported even for a msgid already
     * seen.
     */
    public void dispatchNotification(Context context, String broadCastType, String msgType,
            JSONObject jsonObject) {
        try {
            long msgID = getLongFromJsonObject(jsonObject, "msgid");
            String sPayload = getStringFromJsonObject(jsonObject, "payload");
            long pushID = getLongFromJsonObject(jsonObject, "pushid");

            // The msgid is stored only for channels holding a token in mTokens; saveRecvMsg still
            // skips known ids.
            if (mTokens.containsKey(msgType)) {
                // 将新msgid入库
                PushDBHelper.PushRecvMsg pushRecvMsg = new PushDBHelper.PushRecvMsg(msgID,
                        String.valueOf(getBindAccount()), msgType, mTokens.get(msgType));
                saveRecvMsg(pushRecvMsg);
            }

            PushLog.inst().log(
                    "TokenStore.dispatcherNotification from json msgid=" + msgID
                            + " broadcast type = " + broadCastType + ", msgtype = " + msgType);
            // broadCastType is used as the event name, so "NotificationClicked" and
            // "NotificationArrived" map to the click and receive reports.
            reportEvent(context, broadCastType, msgType, String.valueOf(pushID),
                    String.valueOf(msgID), false);

            // 广播
            String sReceiverAction = AppPushInfo.getPushReceiverAction(context);
            // Uses "PushBroadcastType" and "NotificationPayload" instead of the message path's
            // "payload" extra, so receivers can tell the two apart.
            Intent intent = new Intent(sReceiverAction);
            intent.putExtra("PushBroadcastType", broadCastType);
            intent.putExtra("NotificationPayload", sPayload.getBytes());
            intent.putExtra("MsgID", msgID);
            intent.putExtra("ChannelType", msgType);
            intent.setPackage(context.getApplicationContext().getPackageName());
            YYPushMsgDispacher.getInstance().dispatch(intent);

            // 上报打点
            int stat = 2;
            // Any type other than "NotificationArrived" counts as a click: for example
            // "NotificationClicked" gives stat 4 and the event "PushNotificationClicked".
            String hiidoNotificationType = "";
            if (broadCastType.equals("NotificationArrived")) {
                stat = 2;
                hiidoNotificationType = "PushNotificationArrived";
            } else {
                stat = 4;
                hiidoNotificationType = "PushNotificationClicked";
            }
            // Same statistics step as dispacthMsg, but with the stat chosen above.
            if (convertChannelType(msgType) != -1) {
                String thirdToken = "";
                if (convertChannelType(msgType) != 128) {
                    thirdToken = this.getSysToken();
                } else {
                    thirdToken = this.getFcmToken();
                }
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("type", convertChannelType(msgType));
                jsonObject1.put("msgID", msgID);
                jsonObject1.put("pushID", pushID);
                jsonObject1.put("stat", stat);
                jsonObject1.put("thirdToken", thirdToken);

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonObject1);
                // Creates the helper on demand when init has not run.
                if (mDbHelper != null) {
                    mDbHelper.recordReportStatistics(msgType, msgID, pushID, stat, thirdToken);
                } else {
                    mDbHelper = PushDBHelper.getInstance(context);
                    mDbHelper.recordReportStatistics(msgType, msgID, pushID, stat, thirdToken);
                }

                YYPushReportStatisticsHttp.getInstance().doReportStatisticsByHttp(
                        context.getApplicationContext(), jsonArray);
            }

            // hiido 打点
            Property notification = new Property();
            // "unread" is always false here; the permission flag is read at event time.
            notification.putString("msgid", String.valueOf(msgID));
            notification.putString("pushid", String.valueOf(pushID));
            notification.putString("unread", String.valueOf(false));
            notification.putString("NotificationPermission", String.valueOf(NotificationManagerCompat
                    .from(context.getApplicationContext()).areNotificationsEnabled()));
            PushReporter.getInstance().reportNotificationEventToHiido(hiidoNotificationType,
                    msgType, notification);
        } catch (Exception e) {
            PushLog.inst().log(
                    "TokenStore.dispatchNotification msg (" + jsonObject.toString() + ") error: "
                            + StringUtil.exception2String(e));
        }
    }

    /**
     * Returns 0 when the key is missing or its value cannot be read as a long; numeric strings
     * such as "42" are accepted as 42.
     */
    private long getLongFromJsonObject(JSONObject jsonObject, String key) {
        long value = 0;

        if (jsonObject.has(key)) {
            try {
                value = jsonObject.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Returns "" when the key is missing; other JSON values come back in their string form.
     */
    private String getStringFromJsonObject(JSONObject jsonObject, String key) {
        String value = "";

        if (jsonObject.has(key)) {
            try {
                value = jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Returns null when the key is absent; callers must handle the null.
     */
    private Map<String, String> getMapFromJsonObject(JSONObject jsonObject, String key) {
        Map<String, String> value = null;

        if (jsonObject.has(key)) {
            try {
                value = (Map<String, String>) jsonObject.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Returns "" until a token is loaded or received.
     */
    public String getTokenID() {
        try {
            return mYYToken;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Prefers the token received in this process over the stored one; right after a restart,
     * before any FCM callback, the value loaded by init is returned.
     */
    public String getFcmToken() {
        try {
            String value = mFcmToken;
            if (mTokens.containsKey("FCM")) {
                value = mTokens.get("FCM");
            }
            PushLog.inst().log("TokenStore.getFcmToken: " + value);
            return value;
        } catch (Exception e) {
            PushLog.inst().log(
                    "TokenStore.getFcmToken, exception : " + e.toString());
            return "";
        }
    }

    /**
     * Checks "Xiaomi" before "HUAWEI", so with both present the Xiaomi token wins; with neither in
     * memory the stored mThirdPartyToken is returned.
     */
    public String getSysToken() {
        try {
            String token = mThirdPartyToken;
            if (mTokens.containsKey("Xiaomi")) {
                token = mTokens.get("Xiaomi");
            } else if (mTokens.containsKey("HUAWEI")) {
                token = mTokens.get("HUAWEI");
            }

            PushLog.inst().log("TokenStore.getSysToken:  " + token);
            return token;
        } catch (Exception e) {
            PushLog.inst().log("TokenStore.getSysToken:  exception" + e.toString());
            return "";
        }
    }

    /**
     * Decodes the stored bytes with the default charset; a null field gives "".
     */
    public String getMacAddr() {
        try {
            if (null != mMacAddr) {
                return new String(mMacAddr);
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns 0 for an empty, null or non-numeric account; for example "12345" gives 12345 and
     * "abc" gives 0.
     */
    public long getBindAccount() {
        long account = 0;
        try {
            if (!mBindInfo.mAccount.equals("")) {
                account = Long.parseLong(mBindInfo.mAccount);
            }
        } catch (Exception e) {
        }

        return account;
    }

    /**
     * 显弹服务 tokenmask, 支持xiaomi、huawei和FCM
     */
    public int getTokenMask() {
        // Bit 0 marks Xiaomi, bit 1 HUAWEI and bit 7 FCM. The Xiaomi and HUAWEI bits exclude each
        // other, while FCM can be added to either. The stored mThirdPartyToken does not record its
        // vendor, so it counts only when the device manufacturer matches, "honor" counting as
        // HUAWEI. For example, a Xiaomi entry in mTokens plus a stored FCM token gives 1 | 128 =
        // 129.
        int mask = 0;
        if (mTokens.containsKey("Xiaomi")
                || (!TextUtils.isEmpty(mThirdPartyToken) && Build.MANUFACTURER
                        .equalsIgnoreCase("Xiaomi"))) {
            mask = 1;

            // 显弹支持华为
        } else if (mTokens.containsKey("HUAWEI")
                || (!TextUtils.isEmpty(mThirdPartyToken) && (Build.MANUFACTURER
                        .equalsIgnoreCase("HUAWEI") || Build.MANUFACTURER
                        .equalsIgnoreCase("honor")))) {
            mask = 1 << 1;
        }

        // 显弹支持FCM
        if (mTokens.containsKey("FCM")
                || (!TextUtils.isEmpty(mFcmToken))) {
            mask |= 1 << 7;
        }
        return mask;
    }

    /**
     * Loads the stored token and MAC address; when no device info exists, mYYToken is left
     * unchanged and the MAC address is built from the device but not saved until saveYYTokenToDb
     * runs.
     */
    public void init(Context context) {
        mDbHelper = PushDBHelper.getInstance(context);
        PushDBHelper.PushDeviceInfo deviceInfo = mDbHelper.getPushDeviceInfo();

        if (deviceInfo != null) {
            mYYToken = deviceInfo.mToken;
            mMacAddr = deviceInfo.mMac;

        } else {
            // 不存在则生成一个
            mMacAddr = AppPackageUtil.getMac(context).getBytes();
        }

        // The two keys are read only when present, so fields stay "" on a fresh database.
        if (mDbHelper.hasStrKey("DBKeyThirdPartyToken")) {
            mThirdPartyToken = mDbHelper.getStrVal("DBKeyThirdPartyToken");
        }

        if (mDbHelper.hasStrKey("DBKeyFcmToken")) {
            mFcmToken = mDbHelper.getStrVal("DBKeyFcmToken");
        }
    }

    /**
     * Writes a new device-info record holding the token, the device id bytes when available and
     * the current MAC address. Without a helper, or when the write throws, only the in-memory
     * token is updated.
     */
    public void saveYYTokenToDb(Context context, String token) {
        if (mDbHelper != null) {
            try {
                PushLog.inst().log("TokenStore.saveYYTokenToDb token:" + token);
                PushDBHelper.PushDeviceInfo info = new PushDBHelper.PushDeviceInfo();
                info.mToken = token;
                String devIDStr = DeviceProxy.getHdid(context);
                if (!StringUtil.isNullOrEmpty(devIDStr)) {
                    info.mDeviceID = devIDStr.getBytes();
                }
                info.mMac = TokenStore.getInstance().getMacAddr().getBytes();
                mDbHelper.savePushDeviceInfo(info);
            } catch (Exception e) {
                Log.e("TokenStore", "saveYYTokenToDb exception:" + e);
            }
        }

        // Runs in every case, so memory always reflects the newest token even when persisting
        // failed.
        mYYToken = token;
    }

    /**
     * Keeps a reference to the given object, in memory only, and ignores the call while mDbHelper
     * is null.
     */
    public void saveBindInfo(PushDBHelper.PushAccountInfo accountInfo) {
        if (mDbHelper != null) {
            this.mBindInfo = accountInfo;
        }
    }

    /**
     * Nothing is written before init, and a msgid already on record is not written again.
     */
    public void saveRecvMsg(PushDBHelper.PushRecvMsg recvMsg) {
        if (mDbHelper != null) {
            if (!isDuplicateMsg(recvMsg.msgId)) {
                mDbHelper.saveRecvMsg(recvMsg);
            }
        }
    }

    /**
     * Always false without a helper, so no message is filtered before init.
     */
    public boolean isDuplicateMsg(long msgId) {
        if (mDbHelper != null) {
            return mDbHelper.isDuplicateMsg(msgId);
        }
        return false;
    }

    /**
     * Does nothing while mDbHelper is null.
     */
    public void removeDeviceinfo() {
        if (mDbHelper != null) {
            mDbHelper.removePushDeviceInfo();
        }
    }

    /**
     * Blanks the account in memory only, after which getBindAccount returns 0; ignored while
     * mDbHelper is null.
     */
    public void removeBindInfo() {
        if (mDbHelper != null) {
            mBindInfo.mAccount = "";
        }
    }

    /**
     * Returns null rather than an empty array when no rows are pending, so callers must check for
     * null.
     */
    public synchronized JSONArray getUnReportedStasticsFromDb(Context context) {
        PushLog.inst().log("TokenStore.getUnReportedStasticsFromDb");
        if (mDbHelper != null) {
            JSONArray jsonObjects = mDbHelper.getUnReportedStatistics();
            if (jsonObjects.length() == 0) {
                return null;
            }
            return jsonObjects;
        } else {
            mDbHelper = PushDBHelper.getInstance(context);
            JSONArray jsonObjects = mDbHelper.getUnReportedStatistics();
            if (jsonObjects.length() == 0) {
                return null;
            }
            return jsonObjects;
        }
    }

    /**
     * Reports a click on a notification shown elsewhere. A null context skips reporter setup, the
     * HTTP send and, if no helper exists yet, the local row, but still sends the event reports.
     * Unlike the other statistics paths there is no -1 check: a channel such as "abc" is recorded
     * with type -1 and the system token. The event name is always "PushNotificationClicked",
     * whatever stat is passed.
     */
    public synchronized void uploadChannelReportStatistics(Context context, String channelType,
            long msgID, long pushID, int stat, boolean isUnread) {
        PushLog.inst().log(
                "TokenStore.uploadChannelReportStatistics  channelType:" + channelType
                        + ", msgID:" + msgID + ", pushId:" + pushID + ", state :" + stat
                        + ", unreadFlag " + isUnread);
        try {
            if (context != null) {
                PushReporter.getInstance().init(context.getApplicationContext());
            }
            JSONObject jsonObject1 = new JSONObject();
            String thirdToken = "";
            if (channelType.equals("FCM")) {
                thirdToken = this.getFcmToken();
            } else {
                thirdToken = this.getSysToken();
            }
            jsonObject1.put("type", convertChannelType(channelType));
            jsonObject1.put("msgID", msgID);
            jsonObject1.put("pushID", pushID);
            jsonObject1.put("stat", stat);
            jsonObject1.put("thirdToken", thirdToken);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject1);
            if (mDbHelper != null) {
                mDbHelper.recordReportStatistics(channelType, msgID, pushID, stat, thirdToken);
            } else {
                if (context != null) {
                    mDbHelper = PushDBHelper.getInstance(context);
                    mDbHelper.recordReportStatistics(channelType, msgID, pushID, stat, thirdToken);
                }
            }
            if (context != null) {
                YYPushReportStatisticsHttp.getInstance().doReportStatisticsByHttp(
                        context.getApplicationContext(), jsonArray);
            }

            // hiido 打点
            Property notification = new Property();
            notification.putString("msgid", String.valueOf(msgID));
            notification.putString("pushid", String.valueOf(pushID));
            notification.putString("unread", String.valueOf(isUnread));
            PushReporter.getInstance().reportNotificationEventToHiido(
                    "PushNotificationClicked", channelType, notification);
            reportEvent(context, "NotificationClicked", channelType,
                    String.valueOf(pushID), String.valueOf(msgID), isUnread);

        } catch (Exception e) {
            PushLog.inst().log("TokenStore.uploadFcmReportStatistics exception:" + e);
        }
    }

    /**
     * Sends only event reports, with no statistics row or HTTP send, and catches every Throwable.
     * reportEvent has no case for "NotificationShowed", so that call is only logged.
     */
    public synchronized void uploadNotificationShowReport(Context context, String channelType,
            long msgID, long pushID, boolean isUnread) {
        PushLog.inst().log(
                "TokenStore.uploadNotificationShowReport channelType:" + channelType + ", msgID:"
                        + msgID + ", pushId:" + pushID + ", unreadFlag " + isUnread);
        try {

            if (context != null) {
                PushReporter.getInstance().init(context.getApplicationContext());
            }

            // hiido 打点
            Property notification = new Property();
            notification.putString("msgid", String.valueOf(msgID));
            notification.putString("pushid", String.valueOf(pushID));
            notification.putString("unread", String.valueOf(isUnread));
            PushReporter.getInstance().reportNotificationEventToHiido(
                    "PushNotificationShowed", channelType, notification);

            reportEvent(context, "NotificationShowed", channelType,
                    String.valueOf(pushID), String.valueOf(msgID), isUnread);
        } catch (Throwable e) {
            PushLog.inst().log("TokenStore.uploadNotificationShowReport exception:" + e);
        }
    }

    /**
     * Clears the row matching both msgID and stat, creating the helper first if init has not run.
     */
    public void removeReportedStatistics(Context context, long msgID, int stat) {
        if (mDbHelper != null) {
            mDbHelper.clearReportStatistics(msgID, stat);
        } else {
            mDbHelper = PushDBHelper.getInstance(context);
            mDbHelper.clearReportStatistics(msgID, stat);
        }
    }

    /**
     * 保存极光推送开关到数据库
     * 
     * @param jiGuangPushSwitch
     */
    public void saveJiGuangPushSwitchToDb(final Context context, final String jiGuangPushSwitch) {
        // The write runs later on the pool, so a getJiGuangPushSwitch call right after may still
        // see the old value; the catch here covers only failures to submit the task, not errors
        // inside it.
        try {
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    if (mDbHelper != null) {
                        PushLog.inst()
                                .log("TokenStore.saveJiGuangPushSwitchToDb mDbHelper is not null, call addOrUpdateStrKey2StrVal");
                        mDbHelper.addOrUpdateStrKey2StrVal("DBKeyJiGuangPushSwitch",
                                jiGuangPushSwitch);
                    } else {
                        PushLog.inst()
                                .log("TokenStore.saveJiGuangPushSwitchToDb mDbHelper is null, call PushDBHelper first and then call addOrUpdateStrKey2StrVal");
                        mDbHelper = PushDBHelper.getInstance(context);
                        mDbHelper.addOrUpdateStrKey2StrVal("DBKeyJiGuangPushSwitch",
                                jiGuangPushSwitch);
                    }
                }
            });
        } catch (Exception e) {
            PushLog.inst().log("TokenStore.saveJiGuangPushSwitchToDb exception:" + e);
        }
    }

    /**
     * 获取极光推送开关
     */
    public boolean getJiGuangPushSwitch() {
        // Defaults to true when no helper exists or no value was stored; only the exact text
        // "true" means on, so "TRUE" reads as off.
        if (mDbHelper != null) {
            if (mDbHelper.hasStrKey("DBKeyJiGuangPushSwitch")) {
                if (mDbHelper.getStrVal("DBKeyJiGuangPushSwitch").equals("true")) {
                    PushLog.inst().log("TokenStore.getJiGuangPushSwitch JiGuangSwitch is on");
                    return true;
                } else {
                    PushLog.inst().log("TokenStore.getJiGuangPushSwitch JiGuangSwitch is off");
                    return false;
                }
            } else {
                PushLog.inst().log("TokenStore.getJiGuangPushSwitch db has no JiGuangSwitch");
                return true;
            }
        }
        PushLog.inst().log("TokenStore.getJiGuangPushSwitch mDbHelper is null");
        return true;
    }

    /**
     * 上报push消息相关事件
     */
    public void reportEvent(Context context, String event, String channelType, String pushID,
            String msgID, boolean isUnread) {
        // Only the event and channel pairs handled below produce reports; any other pair is only
        // logged. The "show_" events are sent only when notifications are enabled.
        Log.i("TokenStore.reportEvent", "channelType:" + channelType + ", notifyType:" + event
                + ", pushId:" + pushID + ", msgId:" + msgID);
        // Ids are placed as strings, which is the form callers pass.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pushid", pushID);
            jsonObject.put("msgid", msgID);
            jsonObject.put("channeltype", channelType);
            // A null event makes the switch throw, which the Throwable catch below logs.
            switch (event) {
            case "NotificationClicked":
                switch (channelType) {
                case "HUAWEI":
                    PushReporter.getInstance().reportEvent("click_huawei_push",
                            jsonObject.toString());
                    KLogW.i("click_huawei_push", jsonObject.toString());
                    break;
                case "Xiaomi":
                    PushReporter.getInstance().reportEvent("click_xiaomi_push",
                            jsonObject.toString());
                    KLogW.i("click_xiaomi_push", jsonObject.toString());
                    break;
                case "FCM":
                    PushReporter.getInstance().reportEvent(
                            isUnread ? "click_fcm_unread_push" : "click_fcm_push",
                            jsonObject.toString());
                    KLogW.i(isUnread ? "click_fcm_unread_push"
                            : "click_fcm_push", jsonObject.toString());
                    break;
                default:
                    break;
                }
                break;

            // Only the Xiaomi channel reports arrivals here; for other channels this event is only
            // logged.
            case "NotificationArrived":
                if (channelType.equals("Xiaomi")) {
                    // 小米厂商通道统计
                    PushReporter.getInstance().reportEvent("receiver_xiaomi_push",
                            jsonObject.toString());
                    KLogW.i("receiver_xiaomi_push", jsonObject.toString());
                    // context is needed only for the permission checks; a null context here throws
                    // and is caught below.
                    if (NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled()) {
                        PushReporter.getInstance().reportEvent("show_xiaomi_push",
                                jsonObject.toString());
                        KLogW.i("show_xiaomi_push", jsonObject.toString());
                    }
                }
                break;

            // Counted for every channel, through the reporter only.
            case "AppOutlineMsgReceivedAll":
                PushReporter.getInstance().reportEvent("receiver_all_outline_push",
                        jsonObject.toString());
                break;

            // Sent only when isUnread is false, so the offline path does not add to this count.
            case "AppMsgReceivedAll":
                if (!isUnread) {
                    PushReporter.getInstance().reportEvent("receiver_all_push",
                            jsonObject.toString());
                }
                break;

            // "yypush" and unknown channels match no case here and produce no report.
            case "AppMsgReceived":
                switch (channelType) {
                case "HUAWEI":

                    PushReporter.getInstance().reportEvent("receiver_huawei_push",
                            jsonObject.toString());
                    KLogW.i("receiver_huawei_push", jsonObject.toString());
                    if (NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled()) {
                        PushReporter.getInstance().reportEvent("show_huawei_push",
                                jsonObject.toString());
                        KLogW.i("show_huawei_push", jsonObject.toString());
                    }
                    break;

                case "Xiaomi":
                    PushReporter.getInstance().reportEvent("receiver_xiaomi_push",
                            jsonObject.toString());
                    KLogW.i("receiver_xiaomi_push", jsonObject.toString());
                    if (NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled()) {
                        PushReporter.getInstance().reportEvent("show_xiaomi_push",
                                jsonObject.toString());
                    }
                    KLogW.i("show_xiaomi_push", jsonObject.toString());
                    break;
                case "FCM":
                    PushReporter.getInstance().reportEvent(
                            isUnread ? "receiver_fcm_unread_push"
                                    : "receiver_fcm_push", jsonObject.toString());
                    KLogW.i(isUnread ? "receiver_fcm_unread_push"
                            : "receiver_fcm_push", jsonObject.toString());
                    if (NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled()) {
                        PushReporter.getInstance().reportEvent(
                                isUnread ? "show_fcm_unread_push"
                                        : "show_fcm_push", jsonObject.toString());
                        KLogW.i(isUnread ? "show_fcm_unread_push"
                                : "show_fcm_push", jsonObject.toString());
                    }
                    break;
                }
                break;
            }
        } catch (Throwable e) {
            PushLog.inst().log("reportEvent failed:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Tags the event with msgfrom "quic"; the receive event is always sent and the show event only
     * when notifications are enabled.
     */
    private void reportFetchOutlineUnreadMsgToHiido(Context context, String pushID, String msgID) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pushid", pushID);
            jsonObject.put("msgid", msgID);
            jsonObject.put("msgfrom", "quic");
            PushReporter.getInstance().reportEvent(
                    "fetchOutlineMsgReceive", jsonObject.toString());
            KLogW.i("fetchOutlineMsgReceive", jsonObject.toString());

            if (NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled()) {
                PushReporter.getInstance().reportEvent(
                        "fetchOutlineMsgShow", jsonObject.toString());
                KLogW.i("fetchOutlineMsgShow", jsonObject.toString());
            }
        } catch (Throwable e) {
            KLogW.i("TokenStore",
                    "reportFetchOutlineUnreadMsgToHiido faild!!" + Log.getStackTraceString(e));
        }
    }

    /**
     * Stores and reports one new offline message. Messages fetched over "quic" use separate fetch
     * events, others use the per-channel receive events flagged unread. A statistics row with stat
     * 2 is then recorded and sent, and a "PushMessageArrived" event carries unread true and the
     * source.
     */
    private void reportUnreadMsg(Context context, String msgType, String msgFrom, long msgID,
            long pushID, String payload) {
        try {
            PushLog.inst().log(
                    "TokenStore.reportUnreadMsg from json msgid=" + msgID + ", channeltype = "
                            + msgType + ", payload = " + payload + ", pushid = " + pushID
                            + ", from=" + msgFrom);
            PushDBHelper.PushRecvMsg pushRecvMsg = new PushDBHelper.PushRecvMsg(msgID,
                    String.valueOf(getBindAccount()), msgType, mTokens.get(msgType));
            saveRecvMsg(pushRecvMsg);

            // Written this way so a null msgFrom takes the else branch instead of throwing.
            if ("quic".equals(msgFrom)) {
                reportFetchOutlineUnreadMsgToHiido(context, String.valueOf(pushID),
                        String.valueOf(msgID));
            } else {
                reportEvent(context, "AppMsgReceived", msgType,
                        String.valueOf(pushID), String.valueOf(msgID), true);
            }

            // 上报打点
            if (convertChannelType(msgType) != -1) {
                // Same token choice as the live path: FCM uses its own token, the other known
                // channels the system token.
                String thirdToken = "";
                if (convertChannelType(msgType) != 128) {
                    thirdToken = this.getSysToken();
                } else {
                    thirdToken = this.getFcmToken();
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", convertChannelType(msgType));
                jsonObject.put("msgID", msgID);
                jsonObject.put("pushID", pushID);
                jsonObject.put("stat", 2);
                jsonObject.put("thirdToken", thirdToken);

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonObject);
                if (mDbHelper != null) {
                    mDbHelper.recordReportStatistics(msgType, msgID, pushID, 2, thirdToken);
                } else {
                    mDbHelper = PushDBHelper.getInstance(context);
                    mDbHelper.recordReportStatistics(msgType, msgID, pushID, 2, thirdToken);
                }

                YYPushReportStatisticsHttp.getInstance().doReportStatisticsByHttp(
                        context.getApplicationContext(), jsonArray);

            }

            // hiido 打点
            Property notification = new Property();
            // Unlike the live path, the event also records where the message came from.
            notification.putString("msgid", String.valueOf(msgID));
            notification.putString("pushid", String.valueOf(pushID));
            notification.putString("unread", String.valueOf(true));
            notification.putString("msgfrom", msgFrom);
            notification.putString("NotificationPermission", String.valueOf(NotificationManagerCompat
                    .from(context.getApplicationContext()).areNotificationsEnabled()));
            PushReporter.getInstance().reportNotificationEventToHiido(
                    "PushMessageArrived", msgType, notification);
        } catch (Exception e) {
            Log.e("TokenStore", "reportUnreadMsg: " + e);
        }
    }

}
