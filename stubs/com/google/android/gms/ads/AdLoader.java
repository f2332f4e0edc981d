// Stand-in for Google Mobile Ads' AdLoader: loadAd makes one placeholder native ad (unified or
// nativead, as the builder asked) and calls back, or sends the failure to the AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final String adUnitId;
    private final AdListener listener;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;

    AdLoader(Builder b) {
        adUnitId = b.adUnitId;
        listener = b.listener;
        unifiedListener = b.unifiedListener;
        nativeListener = b.nativeListener;
    }

    /**
     * This stub ignores the request and asks no server: on the main thread, the placeholder loads
     * whenever MobileAds was initialised and the unit id is not empty.
     */
    public void loadAd(AdRequest request) {
        PlaceholderAd.post(() -> {
            LoadAdError error = PlaceholderAd.checkLoad(adUnitId);
            if (error != null) {
                if (listener != null) listener.failed(error);
                return;
            }
            if (unifiedListener != null) unifiedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(adUnitId, listener));
            if (nativeListener != null) nativeListener.onNativeAdLoaded(new NativeAd(adUnitId));
            if (listener != null) listener.onAdLoaded();
        });
    }

    public static class Builder {
        final String adUnitId;
        AdListener listener;
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;
        NativeAd.OnNativeAdLoadedListener nativeListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.unifiedListener = listener;
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        /**
         * This stub ignores the options, unlike the SDK, which applies them (such as the media
         * aspect ratio) to the ad it loads.
         */
        public Builder withNativeAdOptions(com.google.android.gms.ads.formats.NativeAdOptions options) {
            return this;
        }

        public Builder withNativeAdOptions(com.google.android.gms.ads.nativead.NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
