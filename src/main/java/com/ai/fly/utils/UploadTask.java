/*
 * Runnable that performs the upload with FileUtils.UploadRequest.executeRequest and posts the
 * ImageUploadResult to callback through ThreadUtil.postResult.
 */
package com.ai.fly.utils;

import com.ai.fly.base.bean.ImageUploadResult;
import com.dralavo.commonutil.thread.ThreadUtil;

class UploadTask implements Runnable {

        public FileUtils.UploadRequest request;
        public ThreadUtil.Callback<ImageUploadResult> callback;

        @Override
        public void run() {
            ImageUploadResult result = FileUtils.UploadRequest.executeRequest(request);

            ThreadUtil.postResult(callback, result);
        }
    }
