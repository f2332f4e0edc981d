package com.yy.pushsvc.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.yunlog.KLogW;

import java.util.ArrayList;

public class ActivityLifecycleHelper {
    public static boolean isForground;

    public static boolean isForground(){
        return isForground;
    }

    /**
     * 获取本应用中响应 ACTION_MAIN 的 Activity 类名列表
     * @param context
     * @return
     */
    public static ArrayList<String> getActivities(Context context) {
        // Without a category, this matches every ACTION_MAIN activity in this package, not only
        // the launcher one.
        ArrayList<String> list = new ArrayList<String>();
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.setPackage(context.getPackageName());
        java.util.List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : resolves) {
            list.add(info.activityInfo.name);
        }
        return list;
    }

    public static void setActivityLifecycleCallback(Context context) {
        //确保是Application
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        // Seed the flag from the current process state, because the callbacks below only see
        // activities started after registration.
        isForground = !NotificationUtil.isAppIsInBackground(context);
        // getApplicationContext may still not return an Application. In that case no callbacks are
        // registered and isForground keeps its seeded value.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                public int appCount = 0;

                private boolean isForgroundAppValue() {
                    return appCount > 0;
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    ++appCount;
                    // Only the false-to-true transition is reported, so starting a second activity
                    // does not report again.
                    if (!isForground) {
                        isForground = true;
                        onForegroundChange(true);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    --appCount;
                    // Reports on every stop that leaves no counted started activity, whether or
                    // not the flag was already false.
                    if (!isForgroundAppValue()) {
                        isForground = false;
                        onForegroundChange(false);
                    }
                }
            });
        }
    }

    /**
     * Foreground disables TemplateManager and background enables it. Any failure here is only
     * logged.
     */
    public static void onForegroundChange(boolean isForground) {
        try {
            KLogW.i("report_foreground", isForground + "");
            PushReporter.getInstance().reportEvent("report_foreground_"+isForground);
            TemplateManager.getInstance().setEnble(!isForground);
        } catch (Throwable th) {
            PushLog.inst().log("ActivityLifecycleHelper.registerNetWorkChangeReceiver//erro="+th);
        }
    }
}
