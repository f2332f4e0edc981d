/*
 * Gathers device, locale and app-version facts that identify the client, and caches most of them
 * in public static fields after the first lookup. Each getter fills its field from Android APIs,
 * stored preferences or helper libraries, then returns the cached value on later calls.
 * getUserAgent calls getVersionName and getVersionCode, so it fills those fields too. The setters
 * let other code push in server-supplied values. setServerCountry also saves the country, so
 * getCountry can read it back after a restart.
 */
package com.ai.fly.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.text.TextUtilsCompat;

import com.ai.fly.base.R;
import com.bi.basesdk.hiido.DeviceInfoUtil;
import com.dralavo.commonutil.system.RuntimeContext;
import com.dralavo.commonutil.util.PrefsUtil;
import com.dralavo.log.Logger2;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.TelephonyUtils;
import com.yy.mobile.util.VersionUtil;

import format.StringFormatter;
import app.log2.LogKt;

import java.util.Locale;

public class CommonUtils2 {

    /**
     * First segment of the user-agent string built by getUserAgent.
     */
    private static final String USER_MOBILE_VIDEO_NAME = "mv";

    public static String versionName;
    public static String extraInfo = "";
    /**
     * -1 means not loaded yet; getVersionCode queries the package manager again while this is zero
     * or negative.
     */
    public static int versionCode = -1;
    public static int defaultPageSize = 10;
    public static int maxPageSize = 20;
    /**
     * Stays null until getUserAgent runs; after that it is returned unchanged, even when a failure
     * left it as "".
     */
    public static String versionInfo;
    public static String versionCodeText;
    /**
     * An empty string means no server country is known.
     */
    public static String serverCountry = "";
    public static String deviceId = "";
    /**
     * systemLanguage and systemCountry stay null until either system getter succeeds; both getters
     * fill both fields together.
     */
    public static String systemLanguage;
    public static String systemCountry;

    public static String getUaPrefix() {
        return USER_MOBILE_VIDEO_NAME;
    }

    /**
     * 获取国家码（服务端配置优先，其次sim card，最后系统设置），国家码大写，比如US，CN等
     */
    public static String getCountry() {
        // The server value wins. It is stored as given and only uppercased on return, so "us"
        // comes back as "US".
        if (!TextUtils.isEmpty(serverCountry)) {
            return serverCountry.toUpperCase();
        }

        // Loads the saved server value. A non-empty result stays in serverCountry, so later calls
        // stop at the first check.
        serverCountry = PrefsUtil.getString(R.string.pre_key_server_country, "");
        if (!TextUtils.isEmpty(serverCountry)) {
            return serverCountry.toUpperCase();
        }

        // The SIM and system countries are not cached here, so they are read again on each call
        // until a server country exists.
        String country = TelephonyUtils.getSimCountry(RuntimeContext.getContext());
        if (!TextUtils.isEmpty(country)) {
            return country.toUpperCase();
        }
        return getSystemCountry();
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        // A null or empty id does not pass the check above, so the next call asks DeviceInfoUtil
        // again; callers get "" instead of null.
        deviceId = DeviceInfoUtil.getDeviceId(RuntimeContext.getContext());

        return deviceId == null ? "" : deviceId;
    }

    /**
     * 获取机型，返回形如：mix 2s，meitu mx3
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取语言
     */
    public static String getLanguage() {
        return getSystemLanguage();
    }

    public static int getPageSize() {
        return defaultPageSize;
    }

    public static int getMaxPageSize() {
        return maxPageSize;
    }

    public static String getExtraInfo() {
        return extraInfo;
    }

    public static String getScreenSize() {
        DisplayMetrics dm = RuntimeContext.getContext().getResources().getDisplayMetrics();
        // Built from the current display metrics, for example "1080x2340".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * 获取系统国家
     */
    public static String getSystemCountry() {
        // Cached only after a successful lookup; the exception path returns "" without caching, so
        // the next call tries again.
        if (systemCountry != null) {
            return systemCountry;
        }
        try {
            Locale systemLocale;
            // On API 24 and above the first entry of the locale list is used; older versions read
            // the single locale field.
            if (Build.VERSION.SDK_INT >= 24) {
                systemLocale = RuntimeContext.getContext().getResources().getConfiguration().getLocales().get(0);
            } else {
                systemLocale = RuntimeContext.getContext().getResources().getConfiguration().locale;
            }
            systemCountry = systemLocale.getCountry();
            // Also fills systemLanguage, so getSystemLanguage returns at once afterwards.
            systemLanguage = systemLocale.getLanguage();
            Logger2.log("CommonUtils", "sSysCountry=" + systemCountry);
            return systemCountry;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getSystemLanguage() {
        if (systemLanguage != null) {
            return systemLanguage;
        }
        try {
            Locale systemLocale;
            if (Build.VERSION.SDK_INT >= 24) {
                systemLocale = RuntimeContext.getContext().getResources().getConfiguration().getLocales().get(0);
            } else {
                systemLocale = RuntimeContext.getContext().getResources().getConfiguration().locale;
            }
            // Fills both fields for the same reason as in getSystemCountry.
            systemCountry = systemLocale.getCountry();
            systemLanguage = systemLocale.getLanguage();
            return systemLanguage;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getOsVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * 获取UserAgent，格式：mv&versionName-versionCode&adr[&channel]
     */
    public static String getUserAgent() {
        if (versionInfo != null) {
            return versionInfo;
        }
        try {
            PackageManager packageManager = RuntimeContext.getContext().getPackageManager();
            StringBuilder versionBuilder = new StringBuilder();
            versionName = getVersionName();
            versionCode = getVersionCode();
            // With versionName "1.2.3" and versionCode 45 this gives "mv&1.2.3-45&adr".
            versionBuilder.append(CommonUtils2.getUaPrefix()).append("&").append(versionName).append('-').append(versionCode).append('&').append("adr");
            // The manifest meta-data value UMENG_CHANNEL is appended only when non-empty, for
            // example "mv&1.2.3-45&adr&google".
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(RuntimeContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                String channel = metaData.getString("UMENG_CHANNEL");
                if (!TextUtils.isEmpty(channel)) {
                    versionBuilder.append('&').append(channel);
                }
            }
            versionInfo = versionBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure caches "", and because that is non-null the lookup is not retried.
            versionInfo = "";
        }
        return versionInfo;
    }

    public static int getVersionCode() {
        // Only a positive code counts as loaded.
        if (versionCode > 0) {
            return versionCode;
        }
        try {
            PackageManager packageManager = RuntimeContext.getContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(RuntimeContext.getPackageName(), 0);

            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback 1 is positive, so it is cached and not retried.
            versionCode = 1;
        }
        return versionCode;
    }

    public static String getVersionCodeText() {
        // Computed once. A later change to versionCode does not update this text.
        if (versionCodeText == null) {
            versionCodeText = String.valueOf(getVersionCode());
        }
        return versionCodeText;
    }

    /**
     * 获取versionName，non-snapshot
     */
    public static String getVersionName() {
        if (versionName != null) {
            return versionName;
        }
        try {
            versionName = VersionUtil.getLocalVer(BasicConfig.getInstance().getAppContext()).getVersionNameWithoutSnapshot();
        } catch (Exception e) {
            e.printStackTrace();
            // "" passes isValidHeaderValue because the loop never runs, so a failed lookup leaves
            // versionName as "".
            versionName = "";
        }
        // "0.0.0" replaces only names that contain forbidden characters.
        if (!isValidHeaderValue(versionName)) {
            versionName = "0.0.0";
        }
        return versionName;
    }

    public static boolean isValidHeaderValue(String value) {
        // Rejects control characters other than tab, and any character at or above 0x7f. For
        // example, "1.2\n" fails at index 3 and "é" fails at index 0, while "" passes.
        for (int i = 0, length = value.length(); i < length; i++) {
            char c = value.charAt(i);
            if ((c <= '\u001f' && c != '\t') || c >= '\u007f') {
                LogKt.warn("Header", StringFormatter.format("Unexpected char %#04x at %d value: %s", (int) c, i, value));
                return false;
            }
        }
        return true;
    }

    public static boolean isRtl() {
        // Uses the JVM default Locale, not the configuration locale read by getSystemCountry.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static Rect parseRect(String rectStr) {
        Rect rect = new Rect();
        try {
            String[] numberStrings = rectStr.split(",");
            // "10.7,20,30.2,40" gives left 10, top 20, right 30, bottom 40 because the casts
            // truncate. All four values are parsed before set runs, so fewer than four values or a
            // non-number leaves the Rect at zeros. Values after the fourth are ignored.
            rect.set((int) Float.parseFloat(numberStrings[0]), (int) Float.parseFloat(numberStrings[1]), (int) Float.parseFloat(numberStrings[2]), (int) Float.parseFloat(numberStrings[3]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rect;
    }

    public static void setPageSize(int pageSize) {
        defaultPageSize = pageSize;
    }

    public static void setMaxPageSize(int pageSize) {
        maxPageSize = pageSize;
    }

    public static void setExtraInfo(String extraInfo) {
        CommonUtils2.extraInfo = extraInfo;
    }

    public static void setServerCountry(String serverConfigCountry) {
        // An empty value is ignored, so a saved country cannot be cleared through this setter.
        if (TextUtils.isEmpty(serverConfigCountry)) {
            return;
        }
        CommonUtils2.serverCountry = serverConfigCountry;
        PrefsUtil.putString(R.string.pre_key_server_country, CommonUtils2.serverCountry);
    }
}
