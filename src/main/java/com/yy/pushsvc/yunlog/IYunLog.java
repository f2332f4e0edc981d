package com.yy.pushsvc.yunlog;

/** The remote log of the push core: a module's line, or data posted to a log URL. */
public interface IYunLog {
    void pushNormal(String module, String msg);

    void reportCommonLog(String url, String data);
}
