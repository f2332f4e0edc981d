/*
 * Detects the device vendor or ROM. Two checks compare Build.MANUFACTURER case-insensitively
 * against fixed names. The ROM check runs getprop in a child process and treats any non-empty
 * first output line as a match, falling back to the manufacturer check when the process or the
 * read fails.
 */
package com.yy.pushsvc.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SystemUtil {


    public static boolean isHuaWei() {
        boolean isHuaWei = false;
        // The null guard makes a missing manufacturer count as no match instead of throwing.
        if ((Build.MANUFACTURER != null) &&
                (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") || Build.MANUFACTURER.equalsIgnoreCase("honor"))) {
            isHuaWei = true;
        }
        return isHuaWei;
    }

    public static boolean isMiUi() {
        BufferedReader bufferedReader = null;
        try {
            // The spawned getprop process prints the property value on stdout, or an empty line
            // when the property is unset.
            Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // An unset property yields "" or null from readLine, and both count as false.
            return !TextUtils.isEmpty(bufferedReader.readLine());
        } catch (Exception e) {
            Log.e("SystemUtil", "isMiUi exception:" + e);
            // Any exec or read failure falls back to the manufacturer string, so callers get a
            // best guess rather than an exception.
            return isXiaoMi();
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    Log.e("SystemUtil", "isMiUi finally exception:" + e);
                }
            }
        }
    }

    public static boolean isXiaoMi() {
        boolean isXiaoMi = false;
        if ((Build.MANUFACTURER != null) && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            isXiaoMi = true;
        }
        return isXiaoMi;
    }
}
