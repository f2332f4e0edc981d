// Stand-in for TopOn's ATNative: makeAdRequest() loads one placeholder NativeAd and calls back;
// getNativeAd() hands out the loaded ad once.
package com.anythink.nativead.api;

import android.content.Context;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.PlaceholderAd;
import java.util.Map;

public class ATNative {
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd loaded;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Ignores the extras in this stub; TopOn passes them to the ad request, such as the ad size.
     */
    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void makeAdRequest() {
        PlaceholderAd.post(() -> {
            AdError error = ATSDK.checkLoad(placementId);
            if (error == null) loaded = new NativeAd(placementId);
            if (listener == null) return;
            if (error != null) listener.onNativeAdLoadFail(error);
            else listener.onNativeAdLoaded();
        });
    }

    public NativeAd getNativeAd() {
        NativeAd ad = loaded;
        loaded = null;
        return ad;
    }
}
