/*
 * Wraps an ATBannerView in a FrameLayout that stays hidden until a banner loads. loadBanner sets
 * the placement and attaches a listener that logs each callback and reports load, failure, click
 * and show to AdAnalytics. It then requests an adaptive banner as wide as the screen. When a
 * banner shows, a tip view is added after the banner, so it draws on top. destroy also releases
 * the banner view, while createAdView and loadAd from AdViewLifecycle do no loading, so loading
 * goes through loadBanner.
 */
package com.dralavo.overseaads.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerExListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;

import modules.common.adapi.view.AdViewLifecycle;

import modules.common.topon.log.AdLogger;

import modules.common.topon.report.event.AdAnalytics;

import modules.common.topon.widget.tip.TipViewFactory;

import j.e0;
import j.o2.v.f0;

import java.util.HashMap;
import java.util.Map;

import q.e.a.c_2;
import q.e.a.d_2;

@e0
public final class TopOnBannerWrapperAdView extends FrameLayout implements AdViewLifecycle {
    private final String TAG;
    private final Context ctx;
    /**
     * Created in the constructor and added as the first child, ahead of the tip view.
     */
    private final ATBannerView adView;
    private boolean adHasLoaded;
    /**
     * Set by the first global layout callback, so the deferred load there runs at most once.
     */
    private boolean initialLayoutComplete;
    private String adId;
    /**
     * Created in the constructor; loadBanner recreates it only when it is null, and the first show
     * adds it to this layout.
     */
    private View tipView;

    @Override
    public void resume() {
        AdViewLifecycle.DefaultImpls.resume(this);
    }

    @Override
    public void pause() {
        AdViewLifecycle.DefaultImpls.pause(this);
    }

    @Override
    public void destroy() {
        // Runs the interface default first, then releases the underlying banner view.
        AdViewLifecycle.DefaultImpls.destroy(this);
        if (null != adView) {
            adView.destroy();
        }
    }

    /**
     * Both shorter constructors delegate to the three-argument one, with a null attribute set and
     * default style 0.
     */
    public TopOnBannerWrapperAdView(@c_2 Context context) {
        this(context, null);
    }

    public TopOnBannerWrapperAdView(@c_2 Context context, @d_2 AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TopOnBannerWrapperAdView(@c_2 Context context, @d_2 AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TAG = "TopOnBannerWrapperAdView";
        initialLayoutComplete = false;
        f0.e(context, "context");
        ctx = context;
        // Starts empty and GONE; only onBannerLoaded makes the view visible.
        removeAllViews();
        setVisibility(View.GONE);
        adView = new ATBannerView(context);
        tipView = TipViewFactory.createTipView(context);
        // The same params, match-parent width and wrap-content height, are set on this view and
        // used for the banner child.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        addView(adView, layoutParams);
        // The listener removes itself on its first callback, so the block below runs after the
        // first layout pass only.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // After the first layout pass, load a pending ad id that has not been loaded yet
                if (!initialLayoutComplete) {
                    initialLayoutComplete = true;
                    if (!adHasLoaded) {
                        String id = adId;
                        if (null != id) {
                            loadBanner(id);
                        }
                    }
                }
            }
        });

    }

    /**
     * Sets the placement, installs a new listener and starts a load. Each call replaces the
     * previous listener and reuses one tip view.
     */
    public final void loadBanner(final String adId) {
        adView.setPlacementId(adId);
        // Reuses the tip view from the constructor and creates one only when it is null; the
        // listener captures it as tip.
        final View tip = tipView != null ? tipView : (tipView = TipViewFactory.createTipView(getContext()));
        adView.setBannerAdListener(new ATBannerExListener() {

            @Override
            public void onBannerAutoRefreshed(@d_2 ATAdInfo aTAdInfo) {
                // The refresh, deeplink, download-confirm and close callbacks only log, tagged
                // with the adId passed to this loadBanner call.
                AdLogger.log(TAG, "onBannerAutoRefreshed adId:" + adId);
            }


            @Override
            public void onBannerAutoRefreshFail(@d_2 AdError adError) {
                AdLogger.log(TAG, "onBannerAutoRefreshFail adId:" + adId + " error:" + (adError == null ? null : adError.getFullErrorInfo()));
            }


            @Override
            public void onDeeplinkCallback(boolean success, @d_2 ATAdInfo aTAdInfo, boolean isRefresh) {
                AdLogger.log(TAG, "onDeeplinkCallback adId:" + adId);
            }


            @Override
            public void onDownloadConfirm(@d_2 Context context, @d_2 ATAdInfo aTAdInfo, @d_2 ATNetworkConfirmInfo aTNetworkConfirmInfo) {
                AdLogger.log(TAG, "onDownloadConfirm adId:" + adId);
            }


            @Override
            public void onBannerLoaded() {
                AdLogger.log(TAG, "onBannerLoaded adId:" + adId);
                AdAnalytics.trackLoaded(adId);
                // Visibility changes only here, so a view whose loads all fail stays GONE.
                setVisibility(View.VISIBLE);

            }


            @Override
            public void onBannerFailed(@d_2 AdError adError) {
                AdLogger.log(TAG, new StringBuilder().append("onBannerFailed error:").append(adError == null ? null : adError.getFullErrorInfo()).append(", adId:")
                        .append(adId).toString());
                // Analytics get the failure only when both the error and its code are non-null;
                // otherwise it is only logged.
                if (null != adError) {
                    String code = adError.getCode();
                    if (null != code) {
                        AdAnalytics.trackFailed(adId, code, adError.getFullErrorInfo());
                    }
                }
            }


            @Override
            public void onBannerClicked(@d_2 ATAdInfo aTAdInfo) {
                AdLogger.log(TAG, "onBannerClicked adId:" + adId);
                AdAnalytics.trackClick(adId);
            }


            @Override
            public void onBannerShow(@d_2 ATAdInfo aTAdInfo) {
                // Adds the tip only while it has no parent, so repeated show callbacks don't add
                // it twice; Android's addView throws for a child that already has a parent.
                if ((tip != null ? tip.getParent() : null) == null) {
                    addView(tip);
                }

                AdAnalytics.trackShow(adId);

            }


            @Override
            public void onBannerClose(@d_2 ATAdInfo aTAdInfo) {
                AdLogger.log(TAG, "onBannerClose adId:" + adId);
            }
        });
        // Adaptive banner sized to the screen width
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("adaptive_type", Integer.valueOf(0));
        localExtra.put("adaptive_orientation", Integer.valueOf(0));
        Resources resources = getResources();
        f0.d(resources, "resources");
        // The width is read from the display metrics at each load, for example 1080 on a
        // 1080-pixel-wide screen, whatever this view's own measured width is.
        localExtra.put("adaptive_width", Integer.valueOf(resources.getDisplayMetrics().widthPixels));
        adView.setLocalExtra(localExtra);
        // The load starts only after the listener and extras are set, and it is tracked right
        // away, before any result arrives.
        adView.loadAd();
        AdAnalytics.trackLoad(adId);
    }

    /**
     * Always returns null; this wrapper builds its banner in the constructor.
     */
    @Override
    @d_2
    public View createAdView(@c_2 Context context, int width, int height) {
        f0.e(context, "context");
        return null;
    }

    /**
     * Empty: loading a placement goes through loadBanner instead.
     */
    @Override
    public void loadAd(@c_2 String adId) {
    }
}
