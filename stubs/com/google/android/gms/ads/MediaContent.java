// Stand-in for Google Mobile Ads' MediaContent: the media of a native ad (here its ad unit id).
package com.google.android.gms.ads;

public class MediaContent {
    final String adUnitId;

    public MediaContent(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
