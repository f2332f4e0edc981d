package com.yy.pushsvc;

import android.content.Context;

/** The context that the push core was started with. */
public class YYPushManager {
    private static final YYPushManager INSTANCE = new YYPushManager();

    public static YYPushManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return YYPush.getInstace().getContext();
    }
}
