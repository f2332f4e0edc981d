/*
 * Adapts the statistics tracker interface to the ReportService registered with Axis. Each report
 * call looks the service up and does nothing if it is missing. Otherwise it subscribes to
 * reportEvent on the IO scheduler and logs the result code or prints the error. The subscriptions
 * are not kept, so the calls are fire-and-forget and cannot be cancelled. init and release do
 * nothing.
 */
package com.ai.fly.base.statistic;

import android.content.Context;

import com.ai.fly.base.service.ReportService;
import com.dralavo.log.Logger;

import java.util.HashMap;

import json.JsonUtils;
import tracker.StatisticTracker;

import io.reactivex.schedulers.Schedulers;

import tv.athena.core.axis.Axis;

public class ReportServiceTracker implements StatisticTracker {

    public Context context;

    public ReportServiceTracker(Context context) {
        this.context = context;
    }

    /**
     * Used by onEvent as method references; they give the same output as ReportCodeLogger and
     * ErrorStackLogger.
     */
    public static void logResultCode(Integer integer) throws Exception {
        Logger.debug("code:::" + integer);
    }

    public static void logError(Throwable throwable) throws Exception {
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void reportEvent(String appKey, String eventValue) {
        ReportService reportService = Axis.Companion.getService(ReportService.class);
        if (reportService != null) {
            // subscribeOn moves the request onto an IO thread, so the caller returns at once.
            reportService.reportEvent(appKey, eventValue)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            new ReportCodeLogger(),
                            new ErrorStackLogger());
        }
    }

    @Override
    public void reportEventWithMap(String appKey, String eventValue, HashMap<String, String> map) {
        ReportService reportService = Axis.Companion.getService(ReportService.class);
        if (reportService != null) {
            // The map's JSON is sent as the event value in place of eventValue.
            String value = JsonUtils.toJson(map);
            reportService.reportEvent(appKey, value)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        new ReportCodeLogger(),
                        new ErrorStackLogger());
        }
    }

    @Override
    public void reportEventWithContext(Context context, String appKey, String eventValue) {
        ReportService reportService = Axis.Companion.getService(ReportService.class);
        if (reportService != null) {
            reportService.reportEvent(appKey, eventValue)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            new ReportCodeLogger(),
                            new ErrorStackLogger());
        }
    }

    @Override
    public void onEvent(String appKey) {
        ReportService reportService = Axis.Companion.getService(ReportService.class);
        if (reportService != null) {
            // Sends the key alone, with a null event value.
            reportService.reportEvent(appKey, null)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            ReportServiceTracker::logResultCode,
                            ReportServiceTracker::logError);
        }
    }

    @Override
    public void release(Context context) {

    }
}
