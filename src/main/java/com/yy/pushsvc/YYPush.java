/*
 * Keeps the push core's app-wide settings in one shared instance and starts the core. The app
 * first sets its options (log handler, register type and channel, template config, test server,
 * sync period) and then calls init. init stores the application context, wires the token callback
 * and the message callback, starts the token store, queues and third-token reporter, and logs the
 * device in. The bind, unbind and location methods need that stored context. With the outline
 * option on, init also starts and binds the fetch service, whose unread batches go to the token
 * store.
 */
package com.yy.pushsvc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.yy.pushsvc.aidl.IPushSvcInterface;
import com.yy.pushsvc.aidl.IPushUnreadCallback;
import com.yy.pushsvc.aidl.PushUnreadMsg;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.R;
import com.yy.pushsvc.newregist.RegisterManager;
import com.yy.pushsvc.newregist.RegisterType;
import com.yy.pushsvc.receiver.YYPushCallBackManager;
import com.yy.pushsvc.receiver.YYPushKitErrorCodes;
import com.yy.pushsvc.receiver.YYPushMsgDispacher;
import com.yy.pushsvc.receiver.YYPushToken;
import com.yy.pushsvc.report.YYTokenBindHttp;
import com.yy.pushsvc.report.YYTokenLoginHttp;
import com.yy.pushsvc.report.YYTokenUnBindHttp;
import com.yy.pushsvc.manager.ReportTokenRequestManager;
import com.yy.pushsvc.manager.ThreadQueueManager;
import com.yy.pushsvc.service.outline.FetchOutlineMsgService;
import com.yy.pushsvc.services.report.token.IReportThirdToken;
import com.yy.pushsvc.services.report.token.YYPushDeviceInfoHttpOptimize;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.template.TemplateConfig;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.util.ActivityLifecycleHelper;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushSPHelper;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONArray;

/**
 * The push core's facade: the app sets its options, then init logs the device in at the push
 * server (its yypush token), wires the message dispatcher to the app's callback and starts the
 * offline-message pull; bind and unbind tie an account to the token.
 */
public class YYPush {
    /**
     * Created eagerly, so getInstace and getInstance both return this same object on any thread.
     */
    private static final YYPush INSTANCE = new YYPush();

    /** Told of the device's push token. */
    public interface IYYPushTokenCallback {
        void onSuccess(String token);

        void onFailed(int code);
    }

    /** Receives the push core's log lines. */
    public interface ILogHandler {
        void log(String msg);
    }

    /**
     * Null until init. While it is null, bindAccount and unBindAccount return PARAM_ERROR,
     * getLocation returns null and setLocation does nothing.
     */
    private volatile Context context;
    private volatile ILogHandler logHandler;
    /**
     * Starts as a default TemplateConfig, so getTemplateConfig returns null only if the app sets
     * null.
     */
    private volatile TemplateConfig templateConfig = new TemplateConfig();
    /**
     * startFetchOutlineMsg reads this value during init, so it must be set before init to reach
     * the fetch service.
     */
    private volatile String pushTestEnvIp;
    private volatile String appKey;
    private volatile int accountSyncPeriod;
    /**
     * Created with this instance and shared by init, reportThirdToken and setLocation.
     */
    private final IReportThirdToken reportThirdToken = new YYPushDeviceInfoHttpOptimize();

    public static YYPush getInstace() {
        return INSTANCE;
    }

    public static YYPush getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public ILogHandler getLogHandler() {
        return logHandler;
    }

    public void setLogHandler(ILogHandler handler) {
        logHandler = handler;
    }

    public void setRegistType(RegisterType type) {
        RegisterManager.getInstance().setRegistType(type);
    }

    public void setIRegistChannel(IRegistChannel channel) {
        RegisterManager.getInstance().setRegistChannel(channel);
    }

    public void setTemplateConfig(TemplateConfig config) {
        templateConfig = config;
    }

    public TemplateConfig getTemplateConfig() {
        return templateConfig;
    }

    /** Seconds between account syncs. */
    public void setAccountSyncPeriod(int seconds) {
        accountSyncPeriod = seconds;
    }

    public int getAccountSyncPeriod() {
        return accountSyncPeriod;
    }

    /** Points the push requests at a test server (an IP or a domain). */
    public void setPushTestEnvIp(String host) {
        pushTestEnvIp = host;
    }

    public String getPushTestEnvIp() {
        return pushTestEnvIp;
    }

    /** The push app key: the app's efox_push_appid. */
    public String getAppKey() {
        // Read lazily from the app's string resource and cached. Before init there is no context,
        // so it returns null and tries again on the next call.
        if (appKey == null && context != null) {
            appKey = context.getString(R.string.efox_push_appid);
        }
        return appKey;
    }

    public void init(Context ctx, IYYPushTokenCallback tokenCallback, IMsgArriveCallback callback) {
        // The application context is kept rather than the caller's, so a passed Activity is not
        // held by this long-lived instance.
        context = ctx.getApplicationContext();
        PushLog.inst().init(context);
        // Logged after the context is stored, so getAppKey can already read the resource.
        PushLog.inst().log("YYPush.init appKey=" + getAppKey());
        YYPushToken.getInstance().register(tokenCallback);
        YYPushCallBackManager.getInstance().pushCallback = callback;
        YYPushMsgDispacher.getInstance().init(context, callback);
        TokenStore.getInstance().init(context);
        ThreadQueueManager.getInstance().init();
        ReportTokenRequestManager.getInstance().init();
        reportThirdToken.init();
        // The template option is read once here, so OptionConfig must be set before init for it to
        // take effect through this call.
        TemplateManager.getInstance().setEnble(AppInfo.instance().getOptConfig().optEnableTemplate);
        ActivityLifecycleHelper.setActivityLifecycleCallback(context);
        YYTokenLoginHttp.getinstance().registerYYPush(context);
        // This option is also read only here: the offline pull starts only if it was on when init
        // ran.
        if (AppInfo.instance().getOptConfig().optEnableOutline) {
            startFetchOutlineMsg(context);
        }
    }

    public YYPushKitErrorCodes bindAccount(String account, int term, String ticket) {
        // Before init there is no context, so the call returns PARAM_ERROR at once and sends
        // nothing.
        if (context == null) return YYPushKitErrorCodes.PARAM_ERROR;
        return YYTokenBindHttp.getinstance().bindAccount(context, account);
    }

    public YYPushKitErrorCodes unBindAccount(String account) {
        if (context == null) return YYPushKitErrorCodes.PARAM_ERROR;
        return YYTokenUnBindHttp.getinstance().unBindAccount(context, account);
    }

    /** Reports a third-party (vendor) token of this device to the push server. */
    public void reportThirdToken(String type, String token) {
        reportThirdToken.addToken(type, token);
    }

    /** The device's city: a new one is reported with the device's tokens. */
    public void setLocation(String city) {
        // Nothing happens before init, for a null city, or when the city equals the stored one, so
        // repeating the same city sends no report.
        if (context == null || city == null || city.equals(getLocation())) return;
        PushSPHelper.getInstance().setConfCity(context, city);
        // Sets every token's state to false and then retries the third-token upload, so the tokens
        // are reported again with the new city.
        ReportTokenRequestManager.getInstance().updateAllTokenState(false);
        reportThirdToken.retryUpload();
    }

    public String getLocation() {
        return context == null ? null : PushSPHelper.getInstance().getConfCity(context);
    }

    /** Reports that a notification of the app was shown (stat "NotificationShowed"). */
    public void uploadNotificationShowEvtToHiido(Context ctx, String channelType, long msgId, long pushId, boolean isUnread) {
        // A null channel type is sent as an empty string.
        TokenStore.getInstance().uploadNotificationShowReport(ctx, channelType == null ? "" : channelType, msgId, pushId, isUnread);
    }

    /** Reports a click on a notification of the app (statistics stat 4). */
    public void uploadClickEvtToHiido(Context ctx, String channelType, long msgId, long pushId) {
        // The click is reported as stat 4; a null channel type becomes an empty string.
        TokenStore.getInstance().uploadChannelReportStatistics(ctx, channelType == null ? "" : channelType, msgId, pushId, 4, false);
    }

    /** Starts the offline-message pull service and takes the batches that it fetches. */
    private void startFetchOutlineMsg(final Context ctx) {
        // The service is started and then bound. The start keeps the service running apart from
        // the binding, and the binding gives the interface that the unread callback is registered
        // on.
        Intent intent = new Intent(ctx, FetchOutlineMsgService.class);
        intent.putExtra("isEnable", true);
        // The test server set before init travels as an extra; when it is unset, the extra is
        // null.
        intent.putExtra("pushTestIp", pushTestEnvIp);
        ctx.startService(intent);
        ctx.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    IPushSvcInterface.Stub.asInterface(service).setDispacthUnreadMsg(new IPushUnreadCallback.Stub() {
                        @Override
                        public void callback(PushUnreadMsg msg) {
                            // A null or empty batch is dropped. Text that is not a JSON array is
                            // logged instead of reaching the token store. Each batch is passed on
                            // with the transport "quic".
                            if (msg != null && !StringUtil.isNullOrEmpty(msg.msgsJson)) {
                                try {
                                    TokenStore.getInstance().dispacthUnreadMsg(ctx, msg.channel, "quic", new JSONArray(msg.msgsJson));
                                } catch (Exception e) {
                                    PushLog.inst().log("YYPush unread msgs not parsed: " + e);
                                }
                            }
                        }

                        @Override
                        public boolean isActivityFrontGround() {
                            // Tells the service whether the app is in the foreground, the opposite
                            // of NotificationUtil's background check.
                            return !NotificationUtil.isAppIsInBackground(ctx);
                        }
                    });
                } catch (Exception e) {
                    // A failed registration is only logged.
                    PushLog.inst().log("YYPush.setDispacthUnreadMsg " + e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
