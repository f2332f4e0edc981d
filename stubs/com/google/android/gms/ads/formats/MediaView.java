// Stand-in for Google Mobile Ads' formats.MediaView: shows the placeholder "Ad" view for its media.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.PlaceholderAd;

public class MediaView extends FrameLayout {
    private MediaContent mediaContent;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    /**
     * This stub shows the placeholder view, not the SDK's image or video.
     */
    public void setMediaContent(MediaContent content) {
        mediaContent = content;
        removeAllViews();
        if (content != null) addView(PlaceholderAd.view(getContext(), content.getAdUnitId(), null, null));
    }
}
