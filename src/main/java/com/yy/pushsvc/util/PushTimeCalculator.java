package com.yy.pushsvc.util;

/** The push core's clock: wall-clock milliseconds for log lines and report times. */
public class PushTimeCalculator {
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
