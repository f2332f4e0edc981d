// Stand-in for TopOn's ATSplashAd: loadAd() makes the placeholder ad ready; show() puts it in the given
// container; its click and close button call back clicked and dismissed. Not ready before a load.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.PlaceholderAd;

public class ATSplashAd {
    private final String placementId;
    private ATSplashExListener listener;
    private boolean ready;

    /**
     * The mediation info and the fetch timeout are ignored here, so onAdLoadTimeout never comes,
     * unlike TopOn, which calls it when loading takes longer than the timeout.
     */
    public ATSplashAd(Context context, String placementId, Object mediationRequestInfo, ATSplashExListener listener, int fetchAdTimeout) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        PlaceholderAd.post(() -> {
            if (listener == null) return;
            AdError error = ATSDK.checkLoad(placementId);
            ready = error == null;
            if (error != null) listener.onNoAdError(error);
            else listener.onAdLoaded(false);
        });
    }

    public void show(Activity activity, ViewGroup container) {
        if (!ready || activity == null || container == null) return;
        ready = false;
        final ATAdInfo info = new ATAdInfo(placementId);
        final View[] shown = new View[1];
        shown[0] = PlaceholderAd.view(activity, placementId, () -> {
            if (listener != null) listener.onAdClick(info);
        }, () -> {
            PlaceholderAd.remove(shown[0]);
            if (listener != null) listener.onAdDismiss(info, new ATSplashAdExtraInfo());
        });
        container.addView(shown[0]);
        if (listener != null) listener.onAdShow(info);
    }

    public void onDestory() {
        ready = false;
        listener = null;
    }
}
