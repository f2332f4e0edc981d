// Stand-in for Google Mobile Ads' MobileAds: records that the SDK was initialised.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    /** Stand-in: whether initialize ran. */
    public static boolean isInitialized() {
        return initialized;
    }
}
