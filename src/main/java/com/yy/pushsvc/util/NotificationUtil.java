/*
 * Small stateless helpers over system services. They cancel a notification by id, close the
 * notification shade, turn a message id into a notification id, and tell whether the app's main
 * process is in the foreground.
 */
package com.yy.pushsvc.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/** Notification helpers of the push core. */
public class NotificationUtil {
    public static void cancleNotification(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancel(notificationId);
    }

    /** Closes the notification shade after a click. */
    public static void collapseStatusBar(Context context) {
        try {
            // A SecurityException or any other failure of the broadcast is only logged, not
            // thrown.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            PushLog.inst().log("NotificationUtil.collapseStatusBar " + e);
        }
    }

    /** A notification id from a message id, folded into int range. */
    public static int createNotificationId(long msgId) {
        // The remainder keeps ids below Integer.MAX_VALUE: msgId 2147483648 becomes 1, and ids
        // that are equal after folding name the same notification.
        return (int) (msgId % Integer.MAX_VALUE);
    }

    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // With no process list, the app is taken to be in the background; only a foreground
        // process named exactly like the package counts as foreground.
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && context.getPackageName().equals(info.processName)) {
                return false;
            }
        }
        return true;
    }
}
