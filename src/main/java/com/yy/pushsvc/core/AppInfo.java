package com.yy.pushsvc.core;

import android.content.Context;

import com.yy.pushsvc.core.DeviceProxy;

/** The push core's settings: its options, the log file names, the device name that it logs in with. */
public class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    public static AppInfo instance() {
        return INSTANCE;
    }

    public OptionConfig getOptConfig() {
        return OptionConfig.instance();
    }

    public String getLogName() {
        return "pushsvc_log.txt";
    }

    public String getLogNameBak() {
        return "pushsvc_log_bak.txt";
    }

    /** The device id that the core logs in and pulls messages with. */
    public void setDNSName(Context context, String deviceId) {
        DeviceProxy.setHdid(context, deviceId);
        DeviceProxy.hdid = null;
    }
}
