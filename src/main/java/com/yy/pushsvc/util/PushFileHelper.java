package com.yy.pushsvc.util;

import android.content.Context;

import com.yy.pushsvc.YYPush;

import java.io.File;

/** Where the push core keeps its log: the directory the app set, else the app's files dir. */
public class PushFileHelper {
    private static final PushFileHelper INSTANCE = new PushFileHelper();
    private volatile String logDir;

    public static PushFileHelper instance() {
        return INSTANCE;
    }

    public void setPushLogDir(String dir) {
        logDir = dir;
    }

    public String getPushLogDir() {
        if (logDir != null) return logDir;
        Context context = YYPush.getInstace().getContext();
        return context == null ? System.getProperty("java.io.tmpdir") : new File(context.getFilesDir(), "pushsvc").getAbsolutePath();
    }
}
