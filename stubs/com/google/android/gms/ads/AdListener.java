// Stand-in for Google Mobile Ads' AdListener (both the LoadAdError and the older int failure callback are sent).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    @Deprecated
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    /** Stand-in: sends a load failure through both callbacks. */
    void failed(LoadAdError error) {
        onAdFailedToLoad(error);
        onAdFailedToLoad(error.getCode());
    }
}
