// Stand-in for the ycloud media SDK (YY, native, not served): what an exporter tells of its export.
package com.ycloud.api.process;

public interface ExportListener {
    void onEnd();

    void onError(int errorType, String msg);

    void onProgress(float progress);

    void onExtraInfo(int infoType, String msg);
}
