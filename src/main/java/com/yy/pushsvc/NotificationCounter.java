/*
 * Counts the showing notifications as a concurrent set of ids, shared through one instance.
 */
package com.yy.pushsvc;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The notifications of the push core that are showing (the badge number). */
public class NotificationCounter {
    private static final NotificationCounter INSTANCE = new NotificationCounter();
    /**
     * Because this is a set, a repeated id counts once and cancelling an unknown id changes
     * nothing: show 5, show 5, show 7 gives a count of 2.
     */
    private final Set<Integer> showing = ConcurrentHashMap.newKeySet();

    public static NotificationCounter getInstance() {
        return INSTANCE;
    }

    public void onShowNotification(int notificationId) {
        showing.add(notificationId);
    }

    public void onCancelNotification(int notificationId) {
        showing.remove(notificationId);
    }

    public int getCount() {
        return showing.size();
    }

    public void clear() {
        showing.clear();
    }
}
