// Stand-in for TopOn's ATInterstitial: load() makes the placeholder ad ready; show() puts it over the
// activity; its click and close button call back clicked and closed. Not ready before a load.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.PlaceholderAd;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialExListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialExListener listener) {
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
            if (error != null) listener.onInterstitialAdLoadFail(error);
            else listener.onInterstitialAdLoaded();
        });
    }

    /**
     * This stub lays the ad as a view over the activity's decor view and never sends the video
     * start or end callbacks; TopOn shows a full-screen ad.
     */
    public void show(Activity activity) {
        if (!ready || activity == null) return;
        ready = false;
        final ATAdInfo info = new ATAdInfo(placementId);
        final View[] shown = new View[1];
        shown[0] = PlaceholderAd.view(activity, placementId, () -> {
            if (listener != null) listener.onInterstitialAdClicked(info);
        }, () -> {
            PlaceholderAd.remove(shown[0]);
            if (listener != null) listener.onInterstitialAdClose(info);
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(shown[0],
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onInterstitialAdShow(info);
    }
}
