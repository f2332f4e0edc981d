// Stand-in helper for the full-screen Google Mobile Ads stand-ins (interstitial, rewarded, app open):
// load checks and delivery, and the show over the activity with the FullScreenContentCallback calls.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Loads on the main thread: onLoaded with the ad, or onFailed with the reason. */
    protected static void load(Context context, String adUnitId, java.util.function.Consumer<LoadAdError> onFailed, Runnable onLoaded) {
        PlaceholderAd.post(() -> {
            LoadAdError error = PlaceholderAd.checkLoad(adUnitId);
            if (error != null) onFailed.accept(error);
            else onLoaded.run();
        });
    }

    /** An ad shows once; onClose runs when its close button is pressed, before the dismiss callback. */
    protected void showOver(Activity activity, Runnable onClose) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown || activity == null) {
            if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown or no activity"));
            return;
        }
        shown = true;
        PlaceholderAd.showFullScreen(activity, adUnitId, () -> {
            if (onClose != null) onClose.run();
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
        if (callback != null) callback.onAdShowedFullScreenContent();
    }
}
