/*
 * Reads the screen's pixel width and height from the given context's display metrics, fresh on
 * each call.
 */
package com.yy.mobile.util;

import android.content.Context;

/** Screen size of the YY base library. */
public final class ResolutionUtils {

    private ResolutionUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
