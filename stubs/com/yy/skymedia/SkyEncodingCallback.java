// Stand-in for the SkyMedia engine: progress and outcome of an export.
package com.yy.skymedia;

public interface SkyEncodingCallback {
    void onProgress(double progress, double total);

    void onFinish();

    void onError(int code);

    boolean shouldBeCancelled();
}
