/*
 * Fans every tracker call out to each registered tracker, so one call reaches all of them. One
 * lazily created process-wide instance is reached through getInstance. Trackers sit in a
 * ConcurrentHashMap keyed by their hashCode, so they can be added while events are being
 * dispatched, and the order in which they are called is not defined.
 */
package com.ai.fly.base.statistic;

import android.content.Context;

import tracker.StatisticTracker;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @des: 多个统计服务
 */
public class StatisticDispatcher implements StatisticTracker {

    public ConcurrentHashMap<Integer, StatisticTracker> listeners = new ConcurrentHashMap<>();

    /**
     * volatile together with the second null check inside the lock means only one instance is
     * created, and other threads see it fully built.
     */
    public static volatile StatisticDispatcher instance;

    public static StatisticDispatcher getInstance() {
        if (instance == null) {
            synchronized (StatisticDispatcher.class) {
                if (instance == null) {
                    instance = new StatisticDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public void onEvent(String appKey) {
        // With no trackers registered, the call does nothing.
        if (listeners.size() > 0) {
            for (StatisticTracker item : listeners.values()) {
                if (item != null) {
                    item.onEvent(appKey);
                }
            }
        }
    }

    @Override
    public void reportEvent(String appKey, String eventValue) {
        if (listeners.size() > 0) {
            for (StatisticTracker item : listeners.values()) {
                if (item != null) {
                    item.reportEvent(appKey, eventValue);
                }
            }
        }
    }

    @Override
    public void reportEventWithMap(String appKey, String eventValue, HashMap<String, String> map) {
        if (listeners.size() > 0) {
            for (StatisticTracker item : listeners.values()) {
                if (item != null) {
                    item.reportEventWithMap(appKey, eventValue, map);
                }
            }
        }
    }

    @Override
    public void reportEventWithContext(Context context, String appKey, String eventValue) {
        if (listeners.size() > 0) {
            for (StatisticTracker item : listeners.values()) {
                if (item != null) {
                    item.reportEventWithContext(context, appKey, eventValue);
                }
            }
        }
    }

    @Override
    public void init(Context context) {
        if (listeners.size() > 0) {
            for (StatisticTracker item : listeners.values()) {
                if (item != null) {
                    item.init(context);
                }
            }
        }
    }

    @Override
    public void release(Context context) {
        if (listeners.size() > 0) {
            for (StatisticTracker item : listeners.values()) {
                if (item != null) {
                    item.release(context);
                }
            }
        }
    }

    public void addListener(StatisticTracker listener) {
        // A tracker whose hashCode is already a key is not added, so registering the same object
        // twice keeps one entry; a null listener throws from hashCode.
        if (listeners.get(listener.hashCode()) == null) {
            listeners.put(listener.hashCode(), listener);
        }
    }

}
