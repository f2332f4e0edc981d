/*
 * Reads and writes the push core's settings in the private preferences file "yypush_conf", always
 * opened through the application context. One shared instance serves all callers. Each setter
 * saves with apply, which changes the in-memory copy at once and writes the file in the
 * background, so a later read in the same process already sees the new value. The ext-report
 * switch is not stored in this file: it comes from AppInfo's option config.
 */
package com.yy.pushsvc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.simplify.AppPushInfo;

/** The push core's own settings file: device id, ext-report switch, notification permission state, URL domain. */
public class PushSPHelper {
    private static final PushSPHelper INSTANCE = new PushSPHelper();

    public static PushSPHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Goes through the application context so the same file is opened whatever context is passed;
     * a null context throws a NullPointerException here.
     */
    private SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences("yypush_conf", Context.MODE_PRIVATE);
    }

    public String getConfDeviceId(Context context) {
        return sp(context).getString("deviceId", null);
    }

    public void setConfDeviceId(Context context, String deviceId) {
        sp(context).edit().putString("deviceId", deviceId).apply();
    }

    /**
     * False for a null context; otherwise the option config's optEnableExtReport is returned and
     * the preferences file is not read.
     */
    public boolean getConfPushExtReport(Context context) {
        return context != null && AppInfo.instance().getOptConfig().optEnableExtReport;
    }

    /**
     * -1 until a permission state has been stored.
     */
    public int getConfPushPermission(Context context) {
        return sp(context).getInt("permission", -1);
    }

    public void setConfPushPermission(Context context, int permission) {
        sp(context).edit().putInt("permission", permission).apply();
    }

    /**
     * 0 until a report time has been stored.
     */
    public long getConfPushPermissionRreportTime(Context context) {
        return sp(context).getLong("permissionReportTime", 0);
    }

    public void setConfPushPermissionReport(Context context, long time) {
        sp(context).edit().putLong("permissionReportTime", time).apply();
    }

    public String getConfCity(Context context) {
        return sp(context).getString("city", null);
    }

    public void setConfCity(Context context, String city) {
        sp(context).edit().putString("city", city).apply();
    }

    /** The push server domain: the one the app set, else the default. */
    public String getConfUrlDomain(Context context) {
        return sp(context).getString("urlDomain", AppPushInfo.DEFAULT_DOMAIN);
    }

    public void setConfUrlDomain(Context context, String domain) {
        sp(context).edit().putString("urlDomain", domain).apply();
    }
}
