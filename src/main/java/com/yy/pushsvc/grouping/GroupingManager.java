package com.yy.pushsvc.grouping;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The ids of the notifications that the push core shows as one group; a clicked or dismissed one leaves it. */
public class GroupingManager {
    private static final Set<String> PUSHES = ConcurrentHashMap.newKeySet();

    public static void addPush(String notificationId) {
        PUSHES.add(notificationId);
    }

    public static void removePush(String notificationId) {
        PUSHES.remove(notificationId);
    }

    public static int size() {
        return PUSHES.size();
    }
}
