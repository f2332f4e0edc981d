/*
 * Static helpers that report whether the current process is the app's main process, the device's
 * first MAC address, the EMUI version, and the app's version name and code. Failures are caught,
 * and each helper falls back to false, "", null or 0 instead of throwing.
 */
package com.yy.pushsvc.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.yy.pushsvc.YYPush;

import java.net.NetworkInterface;
import java.util.Collections;

/** Process, version and device facts that the push core reports. */
public class AppPackageUtil {
    public static boolean isMainProcess(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    // The main process is the one named exactly like the package, so a process
                    // such as package:push compares unequal. A pid that is not found, or a null
                    // process list that throws inside the try, gives false.
                    return context.getPackageName().equals(info.processName);
                }
            }
        } catch (Exception e) {
            PushLog.inst().log("AppPackageUtil.isMainProcess " + e);
        }
        return false;
    }

    /** The MAC address of the first interface that has one, else "". */
    public static String getMac(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // %02X prints a Byte as unsigned two-digit hex, so the bytes 0x02 and 0xAB
                    // become "02:AB".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            PushLog.inst().log("AppPackageUtil.getMac " + e);
        }
        return "";
    }

    /** The EMUI version of a Huawei system, else "". */
    public static String getEmuiVersion() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            // android.os.SystemProperties is reached by reflection, and the second argument "" is
            // the value returned when the property is unset.
            return (String) c.getMethod("get", String.class, String.class).invoke(null, "ro.build.version.emui", "");
        } catch (Exception e) {
            return "";
        }
    }

    private static PackageInfo packageInfo() {
        try {
            Context context = YYPush.getInstace().getContext();
            // Uses the context held by YYPush; a null context throws inside the try and gives
            // null, which the version getters turn into "" or 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }
}
