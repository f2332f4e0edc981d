/*
 * Holds one process-wide reporter that checks each push registration and status report against a
 * stored switch, PushSPHelper.getConfPushExtReport, and writes what it would report to PushLog.
 * init must run first, because it supplies the Context that every switch check reads from
 * mContext. Most report methods also return silently while statisAPI is null. TokenRegisterState
 * sends token results here. The permission report runs on PushThreadPool and keeps its last state
 * and time in PushSPHelper.
 */
package com.yy.pushsvc.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.yy.pushsvc.core.Property;
import com.yy.pushsvc.core.StatisAPI;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushSPHelper;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.TimeUtil;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.util.Map;

/**
 * @hide
 */
public class PushReporter {

    public static final String TAG = "PushReporter";
    public long saveJiGuangWakeReportUid = 0;
    public volatile int saveJiGuangWakeReporWakeType = 0;
    public volatile boolean isReportedJiGuangWake = false;
    /**
     * Set only by init. Every switch check reads this field, including methods that take their own
     * Context argument.
     */
    public Context mContext;
    /**
     * Read by the report methods without a lock; volatile, so a value set on one thread is seen by
     * reporters on other threads. While it is null, most report methods do nothing at all.
     */
    public volatile StatisAPI statisAPI = null;
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    public static final PushReporter instance = new PushReporter();
    public static PushReporter getInstance() {
        return instance;
    }

    public static final int REPORT_SUCCESS = 0;
    public static final int REPORT_FAILED = 1;
    public static final int REPORT_TIMEOUT = 2;

    /**
     * Passes an empty label. Synchronized on the instance, so it cannot overlap init on another
     * thread.
     */
    public synchronized void reportEvent(String eventId) {
        reportEvent(eventId, "");
    }

    public synchronized void reportEvent(final String eventId, final String label) {
        try {
            // When the switch is off, only a log line is written. An exception from reading the
            // switch is caught and logged, so callers such as TokenRegisterState.checkTimeout
            // carry on with their loop.
            if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                PushLog.inst().log("PushReporter- reportEvent: dont report event" + eventId);
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "reportEvent exception:" + e);
        }
    }

    /**
     * TokenRegisterState calls this with an aid from its typeDic, which is null for a type it does
     * not know. Nothing happens while statisAPI is null, and the switch is read before the log
     * line.
     */
    public void newReportSucEvtToHiido(final String aid) {
        if (statisAPI != null) {
            try {
                if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                    PushLog.inst().log("PushReporter- newReportSucEvtToHiido: dont report aid=" + aid);
                    return;
                }
                PushLog.inst().log("PushReporter- newReportSucEvtToHiido: upload success to hiido, aid = " + aid);
            } catch (Throwable e) {
                // Catches Throwable as well as Exception, so nothing thrown here reaches a
                // synchronized caller in TokenRegisterState.
                Log.e(TAG, "newReportSucEvtToHiido: ", e);
            }
        }
    }

    /**
     * The log line carries only aid. From checkTimeout, a timeout arrives as errorCode "0" with
     * the network state in errorMsg.
     */
    public void newReportFailEvtToHiido(final String aid, final String errorCode, final String errorMsg) {
        if (statisAPI != null) {
            try {
                if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                    PushLog.inst().log("PushReporter- newReportFailEvtToHiido: dont report aid=" + aid);
                    return;
                }
                PushLog.inst().log("PushReporter- newReportFailEvtToHiido: report aid = " + aid);
            } catch (Throwable e) {
                Log.e(TAG, "newReportFailEvtToHiido: ", e);
            }
        }
    }

    /**
     * init calls this before it assigns mContext. It only logs, and only while statisAPI is still
     * null.
     */
    private synchronized void initHiidoSdk(Context context) {
        if (statisAPI == null) {
            PushLog.inst().log("PushReporter.initHiidoSdk, begin to initHiidoSdk.");
        }
    }

    /**
     * This checks the switch before statisAPI, unlike the success and failure reports. So a
     * disabled switch is logged even when statisAPI is null.
     */
    public void reportRegisterEventToHiido(final String state) {
        try {
            if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                PushLog.inst().log("PushReporter- reportRegisterEventToHiido: dont report");
                return;
            }
            if (statisAPI != null) {
                Property property = new Property();
                property.putString("registerPushSdkEventId", state);
                PushLog.inst().log("PushReporter.reportRegisterEventToHiido state:" + state);
            }
        } catch (Exception e) {
            Log.e(TAG, "reportRegisterEventToHiido exception:" + e);
        }
    }


    /**
     * The context argument is not used for the switch check, which reads mContext like every other
     * method.
     */
    public void reportRegisterEventToHiido(final Context context, final String state) {
        try {
            if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                PushLog.inst().log("PushReporter- reportRegisterEventToHiido: dont report");
                return;
            }
            if (statisAPI != null) {
                Property property = new Property();
                property.putString("registerPushSdkEventId", state);
                PushLog.inst().log("PushReporter.reportRegisterEventToHiido state:" + state);

                if (state.equals("huaWeiNotRegisterHuaWeiPushSdkState")) {
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "reportRegisterEventToHiido state:" + state +",exception:" + e);
        }
    }


    public synchronized void reportJiGuangWakeSucEvtToHiido(final long uid, final int wakeType) {
    }

    /**
     * map must be non-null whenever statisAPI is set. Its entries are copied into a Property
     * before the try block, so a null map throws to the caller rather than being caught.
     */
    public void reportFetchOutlieMsgEventToHiido(final String eid, final String label, Map<String, String> map) {
        if (statisAPI != null) {
            Property property = new Property();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                property.putString(entry.getKey(), entry.getValue());
            }
            try {
                if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                    PushLog.inst().log("PushReporter- reportFetchOutlieMsgEventToHiido: dont report eid=" +eid);
                    return;
                }
                PushLog.inst().log("PushReporter.reportFetchOutlieMsgEventToHiido, label:" + label + ", eid:" + eid + ", property:" + map.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The work goes to PushThreadPool, so this returns before any check runs. Any failure inside
     * is only printed.
     */
    public void reportPermissionEventToHiido(final String label, final boolean isPermission) {
        if (statisAPI != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Other processes return here, leaving the stored permission and time to
                        // the main process.
                        if (!AppPackageUtil.isMainProcess(mContext)) return;
                        long preReportTime = PushSPHelper.getInstance().getConfPushPermissionRreportTime(mContext);
                        long curTime = System.currentTimeMillis();
                        // The boolean is stored as 1 or 0 so it can be compared with the int saved
                        // by setConfPushPermission.
                        int isAllowNotice = isPermission ? 1 : 0;
                        int permission = PushSPHelper.getInstance().getConfPushPermission(mContext);
                        Property property = new Property();
                        property.putString("NotificationPermission", String.valueOf(isAllowNotice));
                        // In this method the record is kept only while the switch is off. When the
                        // switch is on, only a log line is written.
                        if (!(PushSPHelper.getInstance().getConfPushExtReport(mContext))) {
                            // only record once a day, or when the permission state changed
                            if (!TimeUtil.compareIsSameDay(curTime, preReportTime) || permission != isAllowNotice) {
                                PushSPHelper.getInstance().setConfPushPermission(mContext, isAllowNotice);
                                PushSPHelper.getInstance().setConfPushPermissionReport(mContext, curTime);
                                PushLog.inst().log("PushReporter.reportPermissionEventToHiido11, label:" + label + ", eid:" + "NotificationPermission");
                            }
                        } else {
                            PushLog.inst().log("PushReporter.reportPermissionEventToHiido22, label:" + label + ", eid:" + "NotificationPermission");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
            PushThreadPool.getPool().execute(runnable);
        }
    }

    /**
     * Writes a log line of label and eid only, with no switch or statisAPI check.
     */
    public void reportNotificationEventToHiido(String eid, String label, Property property) {
        PushLog.inst().log("PushReporter.reportNotificationEventToHiido, label:" + label + ", eid:" + eid);
    }

    /**
     * context is used to query the services and the package, while the switch is read from
     * mContext.
     */
    public void reportGooglePlayServiceToHiido(Context context) {
        try {
            if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                PushLog.inst().log("PushReporter- reportGooglePlayServiceToHiido: dont report");
                return;
            }
            String label = String.valueOf(GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context));
            // getPackageInfo throws PackageManager.NameNotFoundException when the package is not
            // installed. The catch below then logs it, and nothing after this line runs.
            String version = String.valueOf(context.getPackageManager().getPackageInfo("com.google.android.gms", PackageManager.GET_SIGNATURES).versionCode);

            if (statisAPI != null) {
                Property property = new Property();
                property.putString("googlePlayServiceVersion", version);
                PushLog.inst().log("PushReporter.reportGooglePlayServiceToHiido label:" + label + ", googlePlayService version:" + version);
            }
        } catch (Exception e) {
            Log.e(TAG, "reportGooglePlayServiceToHiido exception:" + e);
        }
    }

    public void reportHmsVersionEventToHiido(Context context) {
        try {
            if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                PushLog.inst().log("PushReporter- reportHmsVersionEventToHiido: dont report");
                return;
            }
            final String hms_package_name = "com.huawei.hwid";
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = null;
            // A missing package throws NameNotFoundException here, which reaches the catch at the
            // end of this method and is logged through PushLog.
            packageInfo = pm.getPackageInfo(hms_package_name, PackageManager.GET_INSTRUMENTATION);
            Property property = new Property();
            if (packageInfo == null) {
                // "0" is written as the version whenever packageInfo is null.
                property.putString("hmsversion", String.valueOf("0"));
                PushLog.inst().log("PushReporter.reportHmsVersionEventToHiido packageInfo is null");
            } else {
                property.putString("hmsversion", String.valueOf(packageInfo.versionCode));
                PushLog.inst().log("PushReporter.reportHmsVersionEventToHiido hms version:" + packageInfo.versionCode);
            }
            PushLog.inst().log("PushReporter.reportHmsVersionEventToHiido");
            if (statisAPI != null) {
                AppPackageUtil.getEmuiVersion();
            }
        } catch (Exception e) {
            PushLog.inst().log("PushReporter.uploadHmsVersion exception:" + e);
        }
    }

    /**
     * Uses the same checks as newReportSucEvtToHiido: statisAPI first, then the switch. Only aid
     * is logged.
     */
    public void uploadHttpResponseToHiido(final int responseCode, final String aid, final String errorMsg) {
        if (statisAPI != null) {
            try {
                if (!PushSPHelper.getInstance().getConfPushExtReport(mContext)) {
                    PushLog.inst().log("PushReporter- uploadHttpResponseToHiido: dont report aid=" + aid);
                    return;
                }
                PushLog.inst().log("PushReporter- uploadHttpResponseToHiido begin to upload aid = " + aid);
            } catch (Throwable e) {
                Log.e(TAG, "uploadHttpResponseToHiido: ", e);
            }
        }
    }

    /** Turns the Hiido statistics off (the app reports through its own statistics). */
    public volatile boolean closeHiido = false;

    /**
     * closeHiido is volatile, so a change made here is seen at once on other threads.
     */
    public void setCloseHiido(boolean close) {
        closeHiido = close;
    }

    /**
     * Must be called before any report, because it supplies mContext to every switch check.
     * Synchronized, so it cannot overlap reportEvent or another init.
     */
    public synchronized void init(Context context) {
        initHiidoSdk(context);
        mContext = context;
    }
}
