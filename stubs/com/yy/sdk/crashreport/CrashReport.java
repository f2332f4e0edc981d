// Stand-in for the YY CrashReport SDK (not served): the callback types the crash module implements.
package com.yy.sdk.crashreport;

import java.util.Map;

public class CrashReport {
    public interface CrashCallback {
        void crashCallback(Map<String, String> info);
    }

    public interface DynamicExtInfoProvider {
        String getDynamicMapValue(String key);
    }
}
