// Stand-in for TopOn's ATRewardVideoAd: load() makes the placeholder ad ready; show() puts it over the
// activity and calls back play start; its close button ends the play, rewards, and closes; its skip button
// closes before the end, with no reward.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.PlaceholderAd;
import java.util.Map;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoExListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /**
     * Ignores the extras in this stub; TopOn passes them with the request, such as the user id for
     * server-side rewards.
     */
    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void setAdListener(ATRewardVideoExListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void load() {
        PlaceholderAd.post(() -> {
            AdError error = ATSDK.checkLoad(placementId);
            ready = error == null;
            if (listener == null) return;
            if (error != null) listener.onRewardedVideoAdFailed(error);
            else listener.onRewardedVideoAdLoaded();
        });
    }

    /**
     * The play-failed and again-play callbacks are never sent by this stub.
     */
    public void show(Activity activity) {
        if (!ready || activity == null) return;
        ready = false;
        final ATAdInfo info = new ATAdInfo(placementId);
        final View[] shown = new View[1];
        shown[0] = PlaceholderAd.view(activity, placementId, () -> {
            if (listener != null) listener.onRewardedVideoAdPlayClicked(info);
        }, () -> {
            PlaceholderAd.remove(shown[0]);
            if (listener == null) return;
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onReward(info);
            listener.onRewardedVideoAdClosed(info);
        });
        TextView skip = new TextView(activity);
        skip.setText("Skip");
        skip.setOnClickListener(v -> {
            PlaceholderAd.remove(shown[0]);
            if (listener != null) listener.onRewardedVideoAdClosed(info);
        });
        ((ViewGroup) shown[0]).addView(skip);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(shown[0],
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onRewardedVideoAdPlayStart(info);
    }
}
