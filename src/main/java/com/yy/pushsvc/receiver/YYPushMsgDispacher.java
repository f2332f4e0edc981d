/*
 * Takes intents from the push core, reads their extras and turns them into calls on the app's
 * IMsgArriveCallback, which init stores with the context on a single shared instance. dispatch
 * checks extras in a fixed order: service-process pulls, click payloads, unread batches and
 * template-intercepted payloads each end it early, while plain payloads, tokens, bind and tag
 * results and notification broadcasts are checked in turn, so one intent can fire several
 * callbacks. TemplateManager may filter or take payloads before the app sees them, and tokens are
 * also saved to TokenStore on a pool thread.
 */
package com.yy.pushsvc.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yy.pushsvc.IMsgArriveCallback;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.yunlog.KLogW;

import java.util.Map;

import org.json.JSONArray;

/**
 * 消息接收转发处理类
 */
public class YYPushMsgDispacher {
    public static final String TAG="YYPushMsgDispacher";
    /**
     * Both are set only by init; until then every on* method drops its event because callback is
     * null.
     */
    public Context ctx;
    public IMsgArriveCallback callback;

    /** A link of the chain that may take an arriving payload before it is dispatched (see TemplateManager). */
    public interface IChainIntercept {
        boolean intercept(Intent intent, Context context);

        int getPriority();
    }

    /**
     * Holder is loaded on the first getInstance call, and JVM class initialisation makes that
     * single creation thread-safe without locking.
     */
    public static class Holder {
        public static YYPushMsgDispacher dispacher = new YYPushMsgDispacher();
    }

    public static YYPushMsgDispacher getInstance() {
        return Holder.dispacher;
    }

    /**
     * Call before dispatch; a second call replaces both the context and the callback for all later
     * events.
     */
    public void init(Context ctx, IMsgArriveCallback cb) {
        this.ctx = ctx;
        this.callback = cb;
    }

    /**
     * A click_payload extra marks a click sent as text: it becomes bytes with the default charset,
     * msgid defaults to 0 and the type comes from the channelType extra. Returning true stops
     * dispatch.
     */
    private boolean handlerMsgClick(Intent intent){
        if(intent.hasExtra("click_payload")) {
            String jsonbody = intent.getStringExtra("click_payload");
            onNotificationClicked(intent.getLongExtra("msgid", 0), jsonbody.getBytes(), intent.getStringExtra("channelType"), ctx);
            return true;
        }
        return false;
    }

    public final void dispatch(final Intent intent){
        // Every step sits inside one try, so an exception from JSON parsing, a cast or a null
        // intent is logged and all remaining checks for that intent are skipped.
        try {
            PushLog.inst().log("YYPushMsgDispacher.onReceive received broadcast, intent action="
                    + (intent == null ? "null" : intent.getAction()));
            // Intents flagged serviceProcPullMainProc carry nothing to dispatch and end here
            // before any callback.
            if (null != intent && intent.hasExtra("serviceProcPullMainProc")) {
                // data from service-process pull
                return;
            }
            if(handlerMsgClick(intent)){ // 消息点击回调
                return;
            }

            // An unread batch always ends dispatch, but is forwarded only when ChannelType is
            // present.
            if (null != intent && intent.hasExtra("unreadMsgJson")) {
                PushLog.inst().log("YYPushMsgDispacher.onReceive intent contains unreadMsgJson");
                if (intent.hasExtra("ChannelType")) {
                    JSONArray unreadMsgArray = new JSONArray(
                            intent.getStringExtra("unreadMsgJson"));
                    // TemplateManager receives this dispatcher and the pushType, default 1, and
                    // the array it returns is what the app gets; null or empty means nothing is
                    // forwarded.
                    unreadMsgArray = TemplateManager.getInstance().handleUnreadTemplateNotification(ctx, unreadMsgArray, intent.getStringExtra("ChannelType"), this, intent.getIntExtra("pushType", 1));
                    if (unreadMsgArray != null && unreadMsgArray.length() > 0) { // contains one normal push msg least
                        onPushUnreadMsgReceived(ctx, intent.getStringExtra("ChannelType"), unreadMsgArray);
                    }
                }
                return;
            }

            // When TemplateManager claims the payload, the app gets only onPushMsgIntercept, with
            // pushType and MsgID defaulting to 0, and the normal payload path below is skipped.
            if (intent != null && intent.hasExtra("payload") && TemplateManager.getInstance().templateNotificationIntercept(ctx, intent)) {
                onPushMsgIntercept(intent.getLongExtra("MsgID", 0), intent.getByteArrayExtra("payload"), intent.getStringExtra("ChannelType"), intent.getIntExtra("pushType", 0), ctx);
                return;
            }
            if (null != intent && intent.hasExtra("payload")) {
                PushLog.inst().log("YYPushMsgDispacher.onReceive intent contains payload.");
                // Example: a payload with MsgID 7 and a ChannelType other than yypush reaches
                // onPushMessageReceived(7, ...); the same intent with ChannelType yypush, or
                // without MsgID, fires nothing here and dispatch goes on to the token checks.
                if (!intent.hasExtra("MsgID") || !intent.hasExtra("ChannelType")) {
                    // do nothing
                } else if (intent.getStringExtra("ChannelType").equals("yypush")) {
                    // do nothing
                } else {
                    if (intent.hasExtra("MsgData")) {
                        PushLog.inst().log("YYPushMsgDispacher.onReceive intent contains payload, call onPushMessageReceived contain MsgData");
                        // MsgData is read as a Serializable and cast to a map; a value that is not
                        // a Map throws into the outer catch.
                        Map<String, String> msgData = (Map<String, String>) intent.getSerializableExtra("MsgData");
                        onPushMessageReceived(intent.getLongExtra("MsgID", 0), intent.getByteArrayExtra("payload"), intent.getStringExtra("ChannelType"), ctx, msgData);
                    } else {
                        onPushMessageReceived(intent.getLongExtra("MsgID", 0), intent.getByteArrayExtra("payload"), intent.getStringExtra("ChannelType"), ctx, null);
                        PushLog.inst().log("YYPushMsgDispacher.onReceive intent contains payload, call onPushMessageReceived MsgData is null");
                    }
                }
            }

            if (null != intent && intent.hasExtra("token_key_v1")) {
                // The token bytes become a string with the default charset for storage and
                // logging, while the callback below gets the original bytes.
                byte[] token = intent.getByteArrayExtra("token_key_v1");
                final String tokenStr = new String(token);
                final String tokenType = intent.getStringExtra("RealTokenType");
                // Without RealTokenType the whole dispatch ends, so bind, tag and broadcast extras
                // in the same intent are not looked at.
                if (null == tokenType) {
                    PushLog.inst().log("YYPushMsgDispacher.onReceive invalid token or push type or token type");
                    return;
                }
                // Saving runs on PushThreadPool, so onTokenReceived below may fire before the
                // token is in TokenStore.
                PushThreadPool.getPool().execute(new Runnable() {
                    @Override
                    public void run() {

                        if (!tokenType.equals("yypush")) {
                            TokenStore.getInstance().addToken(ctx, tokenType, tokenStr);
                        } else {
                            TokenStore.getInstance().addToken(ctx, "yypush", tokenStr);
                        }
                    }
                });
                PushLog.inst().log("YYPushMsgDispacher.onReceive intent contains token, token=" + tokenStr + ", tokentype = " + tokenType);
                // The third argument is true for every token type except yypush.
                onTokenReceived(tokenType, token, !tokenType.equals("yypush"), ctx);
            }
            if (null != intent && intent.hasExtra("RegPushAppRes")) {
                // getIntExtra yields -1 when the extra holds no int value.
                int resCode = intent.getIntExtra("RegPushAppRes", -1);
                PushLog.inst().log("YYPushMsgDispacher.onReceive intent contains reg push app res resCode:" + resCode);
                onAppBindRes(resCode, intent.getStringExtra("account"), ctx);
            }
            if (null != intent && intent.hasExtra("UnregPushAppRes")) {
                int resCode = intent.getIntExtra("UnregPushAppRes", -1);
                PushLog.inst().log("YYPushMsgDispacher.onReceive intent contains unreg push app res resCode:" + resCode);
                onAppUnbindRes(resCode, intent.getStringExtra("account"), ctx);
            }
            if (null != intent && intent.hasExtra("setTagRes")) {
                int resCode = intent.getIntExtra("setTagRes", -1);
                PushLog.inst().log("YYPushMsgDispacher.onReceive intent contains set tag res resCode:" + resCode);
                onSetTagRes(resCode, ctx);
            }
            if (null != intent && intent.hasExtra("delTagRes")) {
                int resCode = intent.getIntExtra("delTagRes", -1);
                PushLog.inst().log("YYPushMsgDispacher.onReceive intent contains del tag res resCode:" + resCode);
                onDelTagRes(resCode, ctx);
            }
            // Notification events read MsgID with -1 as default, unlike 0 on the payload path, and
            // take bytes from NotificationPayload; any other PushBroadcastType value is ignored.
            String pushBroadcastType = (null != intent ? intent.getStringExtra("PushBroadcastType") : null);
            if (null != pushBroadcastType) {
                if (pushBroadcastType.equals("NotificationClicked")) {
                    long pushid = intent.getLongExtra("MsgID", -1);
                    byte[] payload = intent.getByteArrayExtra("NotificationPayload");
                    String tokenType = intent.getStringExtra("ChannelType");
                    PushLog.inst().log("YYPushMsgDispacher.onReceive notification is clicked=" + pushid);
                    onNotificationClicked(pushid, payload, tokenType, ctx);
                } else if (pushBroadcastType.equals("NotificationArrived")) {
                    long pushid = intent.getLongExtra("MsgID", -1);
                    byte[] payload = intent.getByteArrayExtra("NotificationPayload");
                    String tokenType = intent.getStringExtra("ChannelType");
                    PushLog.inst().log("YYPushMsgDispacher.onReceive notification is arrived=" + pushid);
                    onNotificationArrived(pushid, payload, tokenType, ctx);
                }
            }

        } catch (Exception e) {

            PushLog.inst().log("YYPushMsgDispacher.onReceive exception:" + e);
        }
    }

    /**
     * Each on* forwarder is a null-checked pass-through to the callback set by init, running on
     * whatever thread called dispatch.
     */
    public void onAppBindRes(int resCode, String account, Context ctx) {
        if (callback != null) {
            callback.onAppBindRes(resCode, account, ctx);
        }
    }

    public void onAppUnbindRes(int resCode, String account, Context ctx) {
        if (callback != null) {
            callback.onAppUnbindRes(resCode, account, ctx);
        }
    }

    public void onDelTagRes(int resCode, Context ctx) {
        if (callback != null) {
            callback.onDelTagRes(resCode, ctx);
        }
    }

    public void onNotificationArrived(long pushid, byte[] payload, String tokenType, Context ctx) {
        if (callback != null) {
            callback.onNotificationArrived(pushid, payload, tokenType, ctx);
        }
    }

    /** A notification that the push core showed itself (type 1: template) has arrived. */
    public void onNotificationArrived(long msgId, long pushId, byte[] payload, String tokenType, Context ctx, int type) {
        // Only msgId is forwarded as the push id; pushId and type reach the log alone, so the app
        // sees this as a plain arrival.
        PushLog.inst().log("YYPushMsgDispacher.onNotificationArrived msgId=" + msgId + ", pushId=" + pushId + ", type=" + type);
        onNotificationArrived(msgId, payload, tokenType, ctx);
    }

    public void onNotificationClicked(long pushid, byte[] payload, String tokenType, Context ctx) {
        if (callback != null) {
            callback.onNotificationClicked(pushid, payload, tokenType, ctx);
        }
    }

    /**
     * A payload counts as a probe when it is null, decodes to an empty string or equals exactly
     * {}; a decode failure also counts as one. Example: the text { } with a space is not a probe,
     * since the comparison is exact.
     */
    private boolean isProbe(byte[] payload){
        try {
            if (payload == null) return true;
            String pld = new String(payload);
            return TextUtils.isEmpty(pld) || "{}".equals(pld);
        }catch (Exception e){
            KLogW.i(TAG, "isProbe() exception=" + e);
            return true;
        }
    }

    public void onPushMessageReceived(long pushid, byte[] payload, String tokenType, Context ctx, Map<String, String> msgData) {
        if (callback != null) {
            // Only this path filters probes; messages inside an unread batch go to the callback
            // without this check.
            if(isProbe(payload)){
                return;
            }
            callback.onPushMessageReceived(pushid, payload, tokenType, ctx, msgData);
        }
    }

    public void onPushMsgIntercept(long pushid, byte[] payload, String tokenType, int pushType, Context ctx) {
        if (callback != null) {
            callback.onPushMsgIntercept(pushid, payload, tokenType, pushType, ctx);
        }
    }

    public void onPushUnreadMsgReceived(Context ctx, String tokenType, JSONArray unreadMsgArray) {
        if (callback != null) {
            callback.onPushUnreadMsgReceived(ctx, tokenType, unreadMsgArray);
        }
    }

    public void onSetTagRes(int resCode, Context ctx) {
        if (callback != null) {
            callback.onSetTagRes(resCode, ctx);
        }
    }

    public void onTokenReceived(String tokenType, byte[] token, boolean bRefreshCredit, Context ctx) {
        if (callback != null) {
            callback.onTokenReceived(tokenType, token, bRefreshCredit, ctx);
        }
    }
}
