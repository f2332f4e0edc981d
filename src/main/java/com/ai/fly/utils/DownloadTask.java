/*
 * Runnable that runs the request's blocking download on the thread that executes it, then posts
 * the DownloadResult to callback through ThreadUtil.postResult.
 */
package com.ai.fly.utils;

import com.ai.fly.base.bean.DownloadResult;
import com.dralavo.commonutil.thread.ThreadUtil;

class DownloadTask implements Runnable {

        public FileUtils.DownloadRequest request;
        public ThreadUtil.Callback<DownloadResult> callback;

        @Override
        public void run() {

            DownloadResult result = FileUtils.DownloadRequest.runDownload(request);

            ThreadUtil.postResult(callback, result);
        }
    }
