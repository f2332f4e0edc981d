// Stand-in helper for the Google Mobile Ads stand-ins: the plain placeholder ad view ("Ad" and the ad's
// title), load checks, and the main-thread delivery of callbacks.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PlaceholderAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static String title(String adUnitId) {
        return "Test ad " + adUnitId;
    }

    /** The reason a load fails, or null when it may load. */
    public static LoadAdError checkLoad(String adUnitId) {
        if (!MobileAds.isInitialized()) return new LoadAdError(0, "Mobile Ads SDK not initialized");
        if (TextUtils.isEmpty(adUnitId)) return new LoadAdError(1, "Invalid ad unit id");
        return null;
    }

    public static LinearLayout view(Context context, String adUnitId, Runnable onClick, Runnable onClose) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        for (String text : new String[]{"Ad", title(adUnitId)}) {
            TextView tv = new TextView(context);
            tv.setText(text);
            tv.setTextColor(Color.BLACK);
            layout.addView(tv);
        }
        if (onClick != null) layout.setOnClickListener(v -> onClick.run());
        if (onClose != null) {
            TextView close = new TextView(context);
            close.setText("Close");
            close.setTextColor(Color.BLACK);
            close.setOnClickListener(v -> onClose.run());
            layout.addView(close);
        }
        return layout;
    }

    /** Shows a full-screen placeholder over the activity; its close button removes it and calls onClose. */
    public static void showFullScreen(Activity activity, String adUnitId, Runnable onClose) {
        final View[] shown = new View[1];
        shown[0] = view(activity, adUnitId, null, () -> {
            if (shown[0].getParent() instanceof ViewGroup) ((ViewGroup) shown[0].getParent()).removeView(shown[0]);
            onClose.run();
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(shown[0],
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
