package com.yy.pushsvc.yunlog;

import com.yy.pushsvc.util.PushLog;

/** Event lines of the push core; the remote log ("yunlog") is not built, so they go to the push log. */
public class KLogW {
    public static void i(String tag, String msg) {
        PushLog.inst().log(tag, msg);
    }
}
