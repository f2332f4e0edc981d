package com.yy.mobile.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.athena.util.RuntimeInfo;

/** Basic settings of the YY base library: the app context, the debug flag, the picture size set for debugging. */
public final class BasicConfig {

    private static final BasicConfig INSTANCE = new BasicConfig();

    private Context appContext;
    private int pictureSizeConf;

    public static BasicConfig getInstance() {
        return INSTANCE;
    }

    /** The context given with setAppContext, else the one the app start gave RuntimeInfo. */
    public Context getAppContext() {
        return appContext != null ? appContext : RuntimeInfo.getAppContext();
    }

    public void setAppContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public boolean isDebuggable() {
        return (getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public int getPictureSizeConf() {
        return pictureSizeConf;
    }

    public void setPictureSizeConf(int size) {
        pictureSizeConf = size;
    }

    /** The current time as yyyyMMddHHmmssSSS, for unique file names. */
    public static String getCurrentMilliSecondFormat() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
