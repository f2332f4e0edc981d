// Stand-in for Google Mobile Ads' UnifiedNativeAdView: setNativeAd registers the ad; its asset views
// report clicks, and the impression is sent once the ad is set.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.gms.ads.PlaceholderAd;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, iconView, starRatingView, advertiserView;
    private MediaView mediaView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() { return headlineView; }
    public void setHeadlineView(View v) { headlineView = v; }
    public View getBodyView() { return bodyView; }
    public void setBodyView(View v) { bodyView = v; }
    public View getCallToActionView() { return callToActionView; }
    public void setCallToActionView(View v) { callToActionView = v; }
    public View getIconView() { return iconView; }
    public void setIconView(View v) { iconView = v; }
    public View getStarRatingView() { return starRatingView; }
    public void setStarRatingView(View v) { starRatingView = v; }
    public View getAdvertiserView() { return advertiserView; }
    public void setAdvertiserView(View v) { advertiserView = v; }
    public MediaView getMediaView() { return mediaView; }
    public void setMediaView(MediaView v) { mediaView = v; }

    public void setNativeAd(final UnifiedNativeAd ad) {
        if (ad == null || ad.destroyed) return;
        View.OnClickListener click = v -> {
            if (ad.listener != null) ad.listener.onAdClicked();
        };
        for (View v : new View[]{headlineView, bodyView, callToActionView, iconView, mediaView}) {
            if (v != null) v.setOnClickListener(click);
        }
        // This stub posts the impression at once, whether or not the view is on screen, unlike the
        // SDK, which waits until the ad is seen.
        PlaceholderAd.post(() -> {
            if (!ad.destroyed && ad.listener != null) ad.listener.onAdImpression();
        });
    }
}
