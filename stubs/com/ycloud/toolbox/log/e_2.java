// Stand-in for the ycloud media SDK (not served): its log facade; s sets the listener of the SDK's log lines.
package com.ycloud.toolbox.log;

public class e_2 {
    private static Object listener;

    public static void s(Object logListener) {
        listener = logListener;
    }
}
