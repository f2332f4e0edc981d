// Stand-in for the YY ycloud media SDK's encoder settings holder (not served): keeps the encode
// parameters that the app sets; no encoder reads them here.
package com.ycloud.api.config;

public final class DavinciLog {
    private static final DavinciLog INSTANCE = new DavinciLog();
    private volatile String encodeParams;

    public static DavinciLog getInstance() {
        return INSTANCE;
    }

    public void setEncodeParams(String params) {
        encodeParams = params;
    }

    public String getEncodeParams() {
        return encodeParams;
    }
}
