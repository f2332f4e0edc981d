// Stand-in for the TopOn (AnyThink) SDK entry point: keeps the app id and key; loads fail until init.
package com.anythink.core.api;

import android.content.Context;
import android.text.TextUtils;

public class ATSDK {
    private static String appId;
    private static String appKey;

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void integrationChecking(Context context) {
    }

    public static void setChannel(String channel) {
    }

    public static void setSubChannel(String subChannel) {
    }

    public static void init(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    /** Stand-in: the reason a load fails, or null when it may load. */
    public static AdError checkLoad(String placementId) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) return new AdError("2002", "SDK not initialised");
        if (TextUtils.isEmpty(placementId)) return new AdError("3001", "placement id is empty");
        return null;
    }
}
