// Stand-in for TopOn's ATBannerView: a load puts the placeholder ad inside and calls back loaded, then shown.
package com.anythink.banner.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.PlaceholderAd;
import java.util.Map;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerExListener listener;
    private View ad;
    private boolean destroyed;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerExListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the extras in this stub; TopOn passes them to the ad request, such as the banner's
     * size.
     */
    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void loadAd() {
        final String id = placementId;
        PlaceholderAd.post(() -> {
            if (destroyed) return;
            AdError error = ATSDK.checkLoad(id);
            if (error != null) {
                if (listener != null) listener.onBannerFailed(error);
                return;
            }
            final ATAdInfo info = new ATAdInfo(id);
            removeAllViews();
            ad = PlaceholderAd.view(getContext(), id, () -> {
                if (listener != null) listener.onBannerClicked(info);
            }, null);
            addView(ad);
            if (listener != null) {
                listener.onBannerLoaded();
                listener.onBannerShow(info);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
