// Stand-in for Google Mobile Ads' FullScreenContentCallback.
package com.google.android.gms.ads;

/**
 * Unlike Google Mobile Ads' class, this stub has no onAdClicked or onAdImpression callbacks.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
