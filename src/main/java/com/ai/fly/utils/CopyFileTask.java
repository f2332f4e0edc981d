/*
 * Runnable that copies source to destination with FileUtils.copyFile and posts the boolean outcome
 * to callback through ThreadUtil.postResult.
 */
package com.ai.fly.utils;

import com.dralavo.commonutil.thread.ThreadUtil;

import java.io.File;

class CopyFileTask  implements Runnable {

        public File source;
        public File destination;
        public ThreadUtil.Callback<Boolean> callback;

        @Override
        public void run() {
            boolean ret = FileUtils.copyFile(source, destination);

            ThreadUtil.postResult(callback, ret);
        }
    }
