// Stand-in helper for the TopOn stand-ins: the plain placeholder ad view ("Ad" and the ad's title),
// and the main-thread delivery of callbacks, as the SDK calls back after a load.
package com.anythink.core.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PlaceholderAd {
    public static final String CLOSE = "Close";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static String title(String placementId) {
        return "Test ad " + placementId;
    }

    /** A view with "Ad" and the title; a click on it calls onClick, on its close button onClose. */
    public static LinearLayout view(Context context, String placementId, Runnable onClick, Runnable onClose) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        TextView badge = new TextView(context);
        badge.setText("Ad");
        badge.setTextColor(Color.BLACK);
        layout.addView(badge);
        TextView title = new TextView(context);
        title.setText(title(placementId));
        title.setTextColor(Color.BLACK);
        layout.addView(title);
        if (onClick != null) layout.setOnClickListener(v -> onClick.run());
        if (onClose != null) {
            TextView close = new TextView(context);
            close.setText(CLOSE);
            close.setTextColor(Color.BLACK);
            close.setOnClickListener(v -> onClose.run());
            layout.addView(close);
        }
        return layout;
    }

    public static void remove(View view) {
        if (view != null && view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
    }
}
