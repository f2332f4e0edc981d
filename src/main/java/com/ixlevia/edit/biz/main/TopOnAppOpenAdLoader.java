/*
 * A singleton lifecycle observer that preloads and shows TopOn app-open ads around pause and start
 * events. On pause it records the time, and if no app-open ad is ready and an id is configured, it
 * releases the current ad and loads a new one. On a start after a recorded pause, it shows a ready
 * ad with a new AppOpenAdCallback and moves the pause timestamp to now. Both handlers share state
 * in static fields, look up the service through Axis on each use and skip any step whose service
 * is null.
 */
package com.ixlevia.edit.biz.main;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ad.admob.GpAdIds;
import com.dralavo.ad.TopOnAdService;

import modules.ads.config.AdConfig;
import modules.common.adapi.appopen.AdStateListener;
import modules.common.adapi.appopen.AppOpenAdService;

import j.e0;
import j.o2.v.f0;

import platform.base.log.api.AppLog;

import q.e.a.c_2;
import q.e.a.d_2;

import tv.athena.core.axis.Axis;

@e0
public final class TopOnAppOpenAdLoader implements LifecycleObserver {
    private static final long DIFF_TIME = 10000L;
    @c_2
    private static final String TAG = "TopOnAppOpenAdLoader";
    @c_2
    public static final TopOnAppOpenAdLoader INSTANCE = new TopOnAppOpenAdLoader();
    /**
     * Wall-clock millis of the last pause, or of the last show; 0 means no pause has been seen
     * yet, and onStart then shows nothing.
     */
    private static long lastPause = 0L;
    @d_2
    private static String openAdId = null;
    @d_2
    private static AdStateListener toponAppOpenAdListener = null;

    private TopOnAppOpenAdLoader() {
    }


    /**
     * Both lifecycle handlers check this gate first, and a true result skips all ad work.
     */
    private final boolean isPurchased() {
        return true;
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void onPause() {
        if (isPurchased()) {
            return;
        }
        // The assignment inside the log argument records the pause time that onStart later checks.
        AppLog.info(TAG, f0.n("onPause--time:", lastPause = System.currentTimeMillis()));
        boolean isAvailable = false;

        // A missing service or app-open service counts as no ad being available.
        TopOnAdService topOnAdService = Axis.Companion.getService(TopOnAdService.class);
        if (topOnAdService != null) {
            boolean available = false;
            AppOpenAdService appOpenAdService = topOnAdService.appOpenAdService();
            if (appOpenAdService != null) {
                available = appOpenAdService.isAvailable();
            }
            isAvailable = available;
        }


        GpAdIds gpAdIds = AdConfig.Companion.getAdIds();
        TopOnAppOpenAdLoader.openAdId = gpAdIds == null ?
                null : gpAdIds.getAppOpenAdId();
        // Preload a fresh app-open ad when none is ready
        if (TopOnAppOpenAdLoader.openAdId != null && !isAvailable) {
            TopOnAdService topOnAdService2 = Axis.Companion.getService(TopOnAdService.class);
            if (topOnAdService2 != null) {
                AppOpenAdService appOpenAdService2 = topOnAdService2.appOpenAdService();
                if (appOpenAdService2 != null) {
                    // Releases whatever the app-open service holds before loading the configured
                    // id.
                    appOpenAdService2.release();
                }
            }

            TopOnAdService topOnAdService3 = Axis.Companion.getService(TopOnAdService.class);
            if (topOnAdService3 != null) {
                AppOpenAdService appOpenAdService3 = topOnAdService3.appOpenAdService();
                if (appOpenAdService3 != null) {
                    String adId = TopOnAppOpenAdLoader.openAdId;
                    f0.c(adId);
                    appOpenAdService3.loadAd(adId);
                }
            }
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onStart() {
        if (isPurchased()) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        long lastPauseTime = lastPause;
        // Requires at least one recorded pause, so a start while lastPause is still 0 shows
        // nothing.
        if (lastPauseTime > 0) {
            boolean isAvailable = false;
            TopOnAdService topOnAdService = Axis.Companion.getService(TopOnAdService.class);
            if (topOnAdService != null) {
                boolean available = false;
                AppOpenAdService appOpenAdService = topOnAdService.appOpenAdService();
                if (appOpenAdService != null) {
                    available = appOpenAdService.isAvailable();
                }
                isAvailable = available;
            }


            if (isAvailable) {
                // Logs the time since the last pause: a start at 25000 ms after a pause at 10000
                // ms logs 15000. The timestamp then moves to now.
                AppLog.info(TAG, f0.n("onStart--time:", currentTimeMillis - lastPause));
                lastPause = currentTimeMillis;
                toponAppOpenAdListener = new AppOpenAdCallback();
                AppLog.debug(TAG, "showAdIfAvailable");

                TopOnAdService topOnAdService2 = Axis.Companion.getService(TopOnAdService.class);
                if (topOnAdService2 != null) {
                    AppOpenAdService appOpenAdService2 = topOnAdService2.appOpenAdService();
                    if (appOpenAdService2 != null) {
                        // If the service lookup fails here, nothing is shown, although lastPause
                        // and the listener were already updated.
                        appOpenAdService2.show(toponAppOpenAdListener);
                    }
                }
            }
        }
    }


}
