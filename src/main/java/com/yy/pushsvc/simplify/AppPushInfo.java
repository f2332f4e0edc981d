package com.yy.pushsvc.simplify;

import android.content.Context;

import com.yy.pushsvc.YYPush;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.util.AppPackageUtil;

/** What the push core sends about the app: its push app key, versions, test environment, receiver action. */
public class AppPushInfo {
    /** The push servers' domain (a placeholder host, pointed at this machine by HostInterceptor). */
    public static final String DEFAULT_DOMAIN = "push.example";
    private static final String SDK_VERSION = "3.4.80-noreport";
    private static final int SDK_VERSION_NO = 3480;

    public static String getAppVersion() {
        return AppPackageUtil.getAppVersionName();
    }

    public static String getMac(Context context) {
        return AppPackageUtil.getMac(context);
    }

    /** The action of the in-process intents that carry messages, tokens and results to the dispatcher. */
    public static String getPushReceiverAction(Context context) {
        return context.getPackageName() + ".yypush.MSG_RECEIVER";
    }

    /** The test server's host that the app set, else null (production). */
    public static String getPushTestEnvIp() {
        return YYPush.getInstace().getPushTestEnvIp();
    }

    /** The sign-in ticket of the bound account; the app hands none to the push core. */
    public static String getYYAuthTicket(Context context) {
        return "";
    }

    /** The push app key that the app registered with. */
    public static String getYYKey(Context context) {
        return YYPush.getInstace().getAppKey();
    }

    public static String getYYPushVersion(Context context) {
        return SDK_VERSION;
    }

    public static int getYYPushVersionNo() {
        return SDK_VERSION_NO;
    }

    public static boolean isTestEnv() {
        return AppInfo.instance().getOptConfig().optTestModle;
    }
}
