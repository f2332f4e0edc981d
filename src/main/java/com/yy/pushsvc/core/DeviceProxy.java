package com.yy.pushsvc.core;

import android.content.Context;
import android.util.Log;

import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushSPHelper;

public class DeviceProxy {
    public static volatile String hdid;
    public static final String TAG = "DeviceProxy";

    // read the device id from config once and cache it
    public synchronized static String getHdid(Context context) {
        // A null stored value is not cached, so the next call reads config again. setHdid does not
        // touch this cache, so a new value only shows in a process that has not yet cached one.
        if (hdid == null) {
            String savedHdid = PushSPHelper.getInstance().getConfDeviceId(context);
            hdid = savedHdid;
        }

        return hdid;
    }

    // save the device id to config, only in the main process
    public synchronized static void setHdid(Context context, String t) {
        // In any other process this call does nothing, not even log.
        if (AppPackageUtil.isMainProcess(context)) {
            Log.i(TAG, "setHdid: " + t);
            PushSPHelper.getInstance().setConfDeviceId(context, t);
        }
    }
}
