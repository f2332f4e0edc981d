/*
 * Keeps an in-memory tally of dismissed template notifications that lasts only as long as the
 * process, and logs each dismissal's payload, writing an empty string when the payload is null.
 */
package com.yy.pushsvc.receiver;

import com.yy.pushsvc.yunlog.KLogW;

/** Counts the template notifications that the user dismissed. */
public class EFoxCustomCancelManager {
    private static final EFoxCustomCancelManager INSTANCE = new EFoxCustomCancelManager();
    private volatile int cancelCount;

    public static EFoxCustomCancelManager getInstance() {
        return INSTANCE;
    }

    public void onCancel(String payload) {
        cancelCount++;
        KLogW.i("notification_cancel", payload == null ? "" : payload);
    }

    public int getCancelCount() {
        return cancelCount;
    }
}
