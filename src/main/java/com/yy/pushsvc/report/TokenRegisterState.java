/*
 * Tracks, per push channel type such as Xiaomi, HUAWEI or FCM, whether a token registration result
 * has been reported, and reports each type at most once through PushReporter.
 * addRegisterTokenState records a real result. doStateCheck marks types to watch and schedules
 * checkTimeout, which reports any watched type still without a result as a timeout failure. Both
 * paths consult mRegisterTokenMap under the instance lock, so one type cannot get both a result
 * and a timeout report.
 */
package com.yy.pushsvc.report;

import android.content.Context;

import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录各个SDK token请求状态
 *
 */
public class TokenRegisterState {

    /**
     * Maps a type to the aid sent to PushReporter. A type not listed here yields a null aid.
     */
    public HashMap<String,String> typeDic = new HashMap<>();
    public ConcurrentHashMap<String,Boolean> mRegisterTokenMap = new ConcurrentHashMap<>();

    /**
     * Only keys matter. Types from earlier doStateCheck calls stay here and are checked again, but
     * any type already in mRegisterTokenMap is skipped.
     */
    public ConcurrentHashMap<String,Boolean> mNeedCheckMode = new ConcurrentHashMap<>();

    public static final TokenRegisterState instance = new TokenRegisterState();

    public Context mContext;

    public long checktimeLong = 20000;
    public TokenRegisterState() {
        typeDic.put("Xiaomi", "XiaomiTokenResEventId");
        typeDic.put("HUAWEI", "HuaweiTokenResEventId");
        typeDic.put("FCM", "FcmTokenResEventId");
    }

    public static TokenRegisterState getInstance() {
        return instance;
    }

    /**
     * 查看注册请求是否成功 没有置成true 表示失败
     * @param type
     * @param registerState
     */
    public synchronized void addRegisterTokenState(String type, Boolean registerState, String errorCode, String errorMsg) {
        PushLog.inst().log("TokenRegisterState.addRegisterTokenState, type = " + type);
        if (!mRegisterTokenMap.containsKey(type)) {
            mRegisterTokenMap.put(type, registerState);
            if (registerState) {
                PushReporter.getInstance().newReportSucEvtToHiido(typeDic.get(type));
            } else {
                PushReporter.getInstance().newReportFailEvtToHiido(typeDic.get(type), errorCode, errorMsg);
            }
        }
    }

    /**
     * context is kept for the network check that checkTimeout runs later.
     */
    public void doStateCheck(Set<String> typeSet, Context context) {
        this.mContext = context;
        for (String type : typeSet) {
            mNeedCheckMode.put(type, true);
        }
        // checktimeLong, 20000 by default, is passed with the task to PushThreadPool.
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                checkTimeout();
            }
        },checktimeLong);
    }

    private synchronized void checkTimeout() {
        PushLog.inst().log("TokenRegisterState.checkTimeout mRegisterTokenMap.size = " + mRegisterTokenMap.size() + ", mNeedCheckMode.size = "
                + mNeedCheckMode.size());
        for (Map.Entry<String, Boolean> entry : mNeedCheckMode.entrySet()) {
            // The timeout is recorded in mRegisterTokenMap, so a later real result or check is not
            // reported again for the same type.
            if (mRegisterTokenMap.putIfAbsent(entry.getKey(), false) == null) {  //加入超时信息
                PushReporter.getInstance().newReportFailEvtToHiido(typeDic.get(entry.getKey()), "0",
                        "NetworkAvailable is  " + String.valueOf(NetUtil.isNetworkAvailable(mContext)));
                // Any type other than HUAWEI uses the xiaomi failure event id. The network state
                // is read again for this label.
                PushReporter.getInstance().reportEvent(entry.getKey().equals("HUAWEI")? "register_huawei_token_failure" :
                        "register_xiaomi_token_failure","register timeout, NetworkAvailable is "
                        + String.valueOf(NetUtil.isNetworkAvailable(mContext)));
            }
        }
    }
}
