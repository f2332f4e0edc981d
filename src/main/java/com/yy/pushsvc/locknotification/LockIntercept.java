/*
 * Intercepts incoming push intents in the dispatcher's chain and stores lock-screen messages.
 * intercept delegates to checkLockMsg, which returns false at once unless LockNotificationManager
 * reports the lock feature enabled. Otherwise it decodes the "payload" byte extra and checks it
 * with isLockPayload. Only on a match does it build a LockInfo from the intent extras, save it
 * through FackDBHelper and return true. Any exception is logged and gives false.
 */
package com.yy.pushsvc.locknotification;

import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.LockInfo;
import com.yy.pushsvc.LockNotificationManager;
import com.yy.pushsvc.receiver.YYPushMsgDispacher;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONObject;

public class LockIntercept implements YYPushMsgDispacher.IChainIntercept {

    private static final String IS_LOCK_NOTIFICATION = "lock";


    private static final String PUSH_NOTIFICATION_LARGE_TYPE = "yycustompushlargetype";

    private static final String PUSH_NOTIFICATION_LARGE_DATA = "yycustompushlargedata";

    private static final String TAG = "LockMsgHandler";

    @Override
    public boolean intercept(Intent intent, Context context) {
        return checkLockMsg(intent, context);
    }

    @Override
    public int getPriority() {
        return 97;
    }

    /*检查并缓存锁屏消息*/
    private boolean checkLockMsg(Intent intent, Context context) {

        //客户端未启用锁屏,直接返回
        if (!LockNotificationManager.getInstance().isEnable()) {
            return false;
        }

        // Stays false unless the save completes, so a throw anywhere in the try still returns
        // false.
        boolean hasLock = false;
        try {
            /*消息必须有payload and isLockPayload*/
            if (intent != null && context != null && intent.hasExtra("payload") && isLockPayload(new String(intent.getByteArrayExtra("payload")))) {
                //存到db中
                LockInfo lockInfo = new LockInfo(intent.getLongExtra("MsgID", 0),
                        intent.getLongExtra("PushID", 0), new String(intent.getByteArrayExtra("payload")), intent.getStringExtra("ChannelType"), "");
                // MsgID and PushID default to 0 when the extras are absent.
                FackDBHelper.getInstance(context).saveLockInfo(lockInfo);
                hasLock = true;
            }
        } catch (Throwable e) {
            PushLog.inst().log("LockMsgHandler," + "checkLockMsg ," + "erro=" + e);
        }
        return hasLock;
    }

    //是否是锁屏消息
    private boolean isLockPayload(String payload) {
        boolean isLock = false;
        try {
            JSONObject payJso = new JSONObject(payload);
            // Only a payload with both large-type and large-data keys and a "pushsdk" object whose
            // lock is 1 counts. For example,
            // {"yycustompushlargetype":1,"yycustompushlargedata":1,"pushsdk":{"lock":1}} gives
            // true, and lock 0 or no lock key gives false. A missing "pushsdk" makes optJSONObject
            // return null, the next call throws, and the catch leaves false.
            if (payJso.has(PUSH_NOTIFICATION_LARGE_TYPE) && payJso.has(PUSH_NOTIFICATION_LARGE_DATA)) {
                JSONObject pushsdk = payJso.optJSONObject("pushsdk");
                int lock = pushsdk.optInt(IS_LOCK_NOTIFICATION, 0);
                if (lock == 1) {
                    isLock = true;
                }
            }
        } catch (Throwable e) {
            PushLog.inst().log("LockMsgHandler," + "isLockPayload ," + "erro=" + e);
        }
        PushLog.inst().log("LockMsgHandler," + "isLockPayload= " + isLock);
        return isLock;
    }
}
