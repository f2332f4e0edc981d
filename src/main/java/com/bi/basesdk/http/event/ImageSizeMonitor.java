/*
 * Logs a warning whenever a response body turns out to be larger than a threshold set in
 * kilobytes, and the warning includes the request URL and the byte count.
 */
package com.bi.basesdk.http.event;

import com.yy.mobile.util.log.MLog;

import okhttp3.Call;
import okhttp3.EventListener;

public class ImageSizeMonitor extends EventListener {

    public long maxSize;

    public ImageSizeMonitor(int sizeKb) {
        // Kilobytes become bytes through a shift by 10, with the shift done in int arithmetic. For
        // example, 500 becomes 512000, so a body of 512001 bytes triggers the warning.
        this.maxSize = sizeKb << 10;
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        if (byteCount > maxSize) {
            MLog.warn(
                    "ImageSizeMonitor",
                    "Warning!!! Image Over Size! %s , %s",
                    call.request().url(),
                    byteCount
            );
        }
    }
}
