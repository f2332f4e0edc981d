// Stand-in for TopOn's NativeAd: renders into an ATNativeAdView; prepare() makes it clickable and
// reports the impression; the close view calls the dislike listener.
package com.anythink.nativead.api;

import android.view.View;
import android.view.ViewGroup;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.PlaceholderAd;

public class NativeAd {
    private final String placementId;
    private final ATAdInfo info;
    private ATNativeEventExListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private boolean destroyed;

    NativeAd(String placementId) {
        this.placementId = placementId;
        this.info = new ATAdInfo(placementId);
    }

    public ATAdInfo getAdInfo() {
        return info;
    }

    public ATNativeMaterial getAdMaterial() {
        return new ATNativeMaterial(placementId);
    }

    /**
     * Always false in this stub, so ads are only self-rendered; in TopOn it depends on the ad
     * source.
     */
    public boolean isNativeExpress() {
        return false;
    }

    public void setNativeEventListener(ATNativeEventExListener listener) {
        this.eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    public void renderAdContainer(ATNativeAdView adView, View selfRenderView) {
        if (adView == null || selfRenderView == null || selfRenderView.getParent() == adView) return;
        PlaceholderAd.remove(selfRenderView);
        adView.addView(selfRenderView);
    }

    public void prepare(final ATNativeAdView adView, ATNativePrepareInfo prepareInfo) {
        if (adView == null || destroyed) return;
        // The whole container takes clicks here; TopOn registers the click views given in the
        // prepare info.
        adView.setOnClickListener(v -> {
            if (eventListener != null) eventListener.onAdClicked(adView, info);
        });
        View close = prepareInfo == null ? null : prepareInfo.getCloseView();
        if (close != null) {
            close.setOnClickListener(v -> {
                if (dislikeListener != null) dislikeListener.onAdCloseButtonClick(adView, info);
            });
        }
        PlaceholderAd.post(() -> {
            if (!destroyed && eventListener != null) eventListener.onAdImpressed(adView, info);
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destory() {
        destroyed = true;
        eventListener = null;
        dislikeListener = null;
    }
}
