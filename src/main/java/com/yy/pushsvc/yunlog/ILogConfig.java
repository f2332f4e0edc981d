package com.yy.pushsvc.yunlog;

/** Formats a remote log line with the device and app facts. */
public interface ILogConfig {
    String formatLog(String module, String msg);
}
