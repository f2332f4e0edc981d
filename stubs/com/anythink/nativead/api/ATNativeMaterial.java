// Stand-in for TopOn's native ad material: the placeholder ad's title and an "Ad" media view.
package com.anythink.nativead.api;

import android.view.View;
import android.view.ViewGroup;
import com.anythink.core.api.PlaceholderAd;

public class ATNativeMaterial {
    private final String placementId;

    ATNativeMaterial(String placementId) {
        this.placementId = placementId;
    }

    /** "2" is an image ad ("1" would be video). */
    public String getAdType() {
        return "2";
    }

    public View getAdIconView() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getAdChoiceIconUrl() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }

    public View getAdMediaView(ViewGroup parent, int width) {
        return PlaceholderAd.view(parent.getContext(), placementId, null, null);
    }

    public String getTitle() {
        return PlaceholderAd.title(placementId);
    }

    public String getDescriptionText() {
        return "Ad";
    }

    public String getCallToActionText() {
        return "Open";
    }

    public String getAdFrom() {
        return null;
    }
}
