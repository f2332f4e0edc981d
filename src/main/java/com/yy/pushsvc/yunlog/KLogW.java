package com.yy.pushsvc.yunlog;

import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.yunlog.aliyun.AliYunLogImpl;

/** Event lines of the push core, written to the push log; the remote log ("yunlog") that re-sends cached lines. */
public class KLogW {
    private static volatile IYunLog yunLog;

    public static IYunLog getYunLogImpl() {
        if (yunLog == null) {
            synchronized (KLogW.class) {
                if (yunLog == null) yunLog = new AliYunLogImpl();
            }
        }
        return yunLog;
    }

    public static void i(String tag, String msg) {
        PushLog.inst().log(tag, msg);
    }
}
