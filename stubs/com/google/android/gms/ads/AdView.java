// Stand-in for Google Mobile Ads' AdView: a load puts the placeholder banner inside and calls back loaded, then impression.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This stub needs no ad size, unlike the SDK, which throws when the size or unit id is unset
     * at loadAd.
     */
    public void loadAd(AdRequest request) {
        final String id = adUnitId;
        PlaceholderAd.post(() -> {
            if (destroyed) return;
            LoadAdError error = PlaceholderAd.checkLoad(id);
            if (error != null) {
                if (adListener != null) adListener.failed(error);
                return;
            }
            removeAllViews();
            addView(PlaceholderAd.view(getContext(), id, () -> {
                if (adListener != null) adListener.onAdClicked();
            }, null));
            if (adListener != null) {
                adListener.onAdLoaded();
                adListener.onAdImpression();
            }
        });
    }

    /**
     * Empty in this stub, unlike the SDK, which pauses the ad's processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
