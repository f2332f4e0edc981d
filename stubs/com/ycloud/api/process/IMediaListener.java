// Stand-in for the ycloud media SDK (not served): the listener of its audio and video processing jobs.
package com.ycloud.api.process;

public interface IMediaListener {
    void onProgress(float progress);

    void onEnd();

    void onError(int errorCode, String message);

    void onExtraInfo(int extraCode, String message);
}
