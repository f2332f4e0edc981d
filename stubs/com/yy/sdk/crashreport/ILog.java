// Stand-in for the YY CrashReport SDK (not served): its log hook, with no members in use.
package com.yy.sdk.crashreport;

public interface ILog {
}
