/*
 * Polls a server for unread offline messages on a dedicated handler thread while enabled. A start
 * intent sets the enable and test-environment flags. The first enabled start initialises the
 * network helper on the pool, marks polling as started and starts the LoopRunner, which calls
 * runnerBody. Each round builds a query string, fetches, gives the message text to the callback
 * that a bound client registered through the binder, and passes the next delay to the LoopRunner.
 * Destroying the service stops the loop when enabled, clears the started flag and quits the
 * thread.
 */
package com.yy.pushsvc.service.outline;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.yy.pushsvc.aidl.IPushSvcInterface;
import com.yy.pushsvc.aidl.IPushUnreadCallback;
import com.yy.pushsvc.aidl.PushUnreadMsg;
import com.yy.pushsvc.core.DeviceProxy;
import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.CronetUtils;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.StringUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * pull模式读取离线消息。
 */
public class FetchOutlineMsgService extends Service {


    /**
     * Set only after network initialisation finishes on the pool thread; volatile so later start
     * calls see it.
     */
    public static volatile boolean isStart = false;
    /**
     * Seconds until the next poll, shared by all instances. Two failures in a row take it from 15
     * to 30 to 60, and the next success replaces it with the server's delaySec.
     */
    public static volatile long lastDelaySec = 15L;
    public static boolean isEnable = false;
    public static boolean isTestEvn = false;
    public final HandlerThread handlerThread;
    /**
     * Until a client binds and registers, this is null, so foreground state is sent as 0 and
     * fetched messages are dropped.
     */
    public IPushUnreadCallback fetchCallback;

    public FetchOutlineMsgService() {
        handlerThread = new HandlerThread("fetch_outline_msg_thread");
        handlerThread.start();
        loopRunner =
            new LoopRunner(
                handlerThread,
                new Runnable() {
                    @Override
                    public void run() {
                        PushLog.inst().log("FetchOutlineMsgService LoopRunner run");
                        runnerBody();
                    }
                });
    }

    public final LoopRunner loopRunner;

    public IPushSvcInterface.Stub iPushSvcInterface =
        new IPushSvcInterface.Stub() {

            @Override
            public void setDispacthUnreadMsg(IPushUnreadCallback fetchCallback) throws RemoteException {
                FetchOutlineMsgService.this.fetchCallback = fetchCallback;
            }
        };

    @Override
    public IBinder onBind(Intent intent) {
        return iPushSvcInterface;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushLog.inst().setTag("FetchOutline");
        PushLog.inst().init(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isEnable) {
            loopRunner.onStop();
        }
        isStart = false;
        handlerThread.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Flags change only when the intent carries isEnable; a null intent, or one without it,
        // keeps the previous values. The test environment needs a non-null pushTestIp that looks
        // like an IP or a domain.
        if (intent != null && intent.hasExtra("isEnable")) {
            isEnable = intent.getBooleanExtra("isEnable", false);
            String pushTestIp = intent.getStringExtra("pushTestIp");
            isTestEvn = (null != pushTestIp) && (StringUtil.isIp(pushTestIp) || StringUtil.isDomain(pushTestIp));
        }
        PushLog.inst().log("FetchOutlineMsgService.isEnableFetchOutlineMsg="+ isEnable+",isTestEvn="+isTestEvn);
        // Skipping here avoids a second initialisation and a second loop start.
        if (!isEnable || isStart) {
            return super.onStartCommand(intent, flags, startId);
        }
            PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                Log.i("FetchOutlineMsgService=","start time= "+System.currentTimeMillis());
                CronetUtils instance = CronetUtils.getsInstance(isTestEvn);
                instance.init(getBaseContext());
                Log.i("FetchOutlineMsgService=","end time= "+System.currentTimeMillis());
                isStart = true;
                loopRunner.onStart();
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Joins eight fields as name=value pairs with '&', each value URL-encoded as UTF-8, in HashMap
     * iteration order. The argument is sent as lastDelaySec, while lastPullSec carries the current
     * time in milliseconds. On any failure, including a remote exception from the callback, the
     * error is logged and whatever was built so far is returned, which may be empty.
     */
    private String requestParams(long lastPullSec) {
        StringBuilder buffer = new StringBuilder();
        try {
            boolean fg = false;
            if (null != fetchCallback) {
                fg = fetchCallback.isActivityFrontGround();
            }
            final Context context = getBaseContext();
            final boolean finalFg = fg;
            Map<String, String> params = new HashMap<String, String>() {
                {
                    put("deviceId", DeviceProxy.getHdid(context));
                    put("uid", "" + TokenStore.getInstance().getBindAccount());
                    put("appid", "" + AppPushInfo.getYYKey(context));
                    put("lastPullSec", "" + System.currentTimeMillis());
                    put("lastDelaySec", "" + lastPullSec);
                    put("isFrontGround", "" + (finalFg ? 1 : 0));
                    put("ver", "3.4.80-noreport");
                    put("extJson", "");
                }
            };
            int count = 0;
            for (String name : params.keySet()) {
                if (count > 0) {
                    buffer.append("&");
                }
                buffer.append(String.format("%s=%s", name, URLEncoder.encode(params.get(name), "utf-8")));
                count++;
            }
        } catch (Throwable e) {
            PushLog.inst().log("requestParams failed!" + Log.getStackTraceString(e));
        }
        return buffer.toString();
    }

    /**
     * One poll round. The next round is scheduled only from the network callbacks, so an exception
     * thrown before the request is logged and no new delay is passed.
     */
    private void runnerBody() {
        try {
            String url =
                requestParams(lastDelaySec);

            PushLog.inst().log("FetchOutlineMsgService runnerBody reqParams: " + url);
            CronetUtils instance = CronetUtils.getsInstance(isTestEvn);
            instance.getOutlineMsgFromNet(
                true,
                url,
                new CronetUtils.Callback() {
                    @Override
                    public void onFailed(int errcode, String errmsg) {
                        PushLog.inst()
                            .log(
                                "FetchOutlineMsgService,runnerBody request failed!! code="
                                    + errcode
                                    + ",msg="
                                    + errmsg);
                        //如果失败，加大延时长度
                        try {
                            // Keeps doubling on each consecutive failure until a success replaces
                            // it.
                            lastDelaySec *= 2L;
                            loopRunner.onUpdate(lastDelaySec);
                        } catch (Throwable e) {
                            PushLog.inst()
                                .log("FetchOutlineMsgService,onFailed!!" + Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onSuccess(int code, String rawData) {
                        try {
                            PushLog.inst().log("FetchOutlineMsgService runnerBody parseJson: " + rawData);
                            JSONObject joData = new JSONObject(rawData).optJSONObject("data");
                            // A missing delaySec yields 0. A missing data object throws here, and
                            // the catch logs it, so the delay keeps its previous value.
                            lastDelaySec = joData.optLong("delaySec", 0L);
                            String unreadMsg = joData.optString("msgs", "");
                            if (null != fetchCallback) {
                                fetchCallback.callback(new PushUnreadMsg("FCM", unreadMsg));
                            }
                        } catch (Throwable e) {
                            PushLog.inst().log("FetchOutlineMsgService,runnerBody parseJson failed!!" + rawData);
                        } finally {
                            // In finally so that a delay is always passed on, whether parsing or
                            // the callback failed.
                            loopRunner.onUpdate(lastDelaySec);
                        }
                    }
                });

        } catch (Throwable e) {
            PushLog.inst()
                .log("FetchOutlineMsgService runnerBody " + Log.getStackTraceString(e));
        }
    }
}
