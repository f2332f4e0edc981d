package com.yy.pushsvc;

/** Whether the app takes lock-screen push messages (LockIntercept keeps them); off until the app turns it on. */
public class LockNotificationManager {
    private static final LockNotificationManager INSTANCE = new LockNotificationManager();
    private volatile boolean enable;

    public static LockNotificationManager getInstance() {
        return INSTANCE;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
