// Stand-in for the YY CrashReport SDK (not served): the ANR listener type the crash module implements.
package com.yy.sdk.crashreport.anr;

public class ANRDetector {
    public interface ANRListener {
        void onANRHappen(String anrInfo);
    }
}
