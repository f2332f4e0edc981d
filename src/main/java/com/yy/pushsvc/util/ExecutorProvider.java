package com.yy.pushsvc.util;

import com.yy.pushsvc.executor.IPushTaskExecutor;

public class ExecutorProvider {
    /**
     * Read once when the PushThreadPool singleton is built. Assign it before the first getPool()
     * call.
     */
    public static IPushTaskExecutor pushTaskExecutor;

    /**
     * please use this api in PushThreadPool.
     */
    public static IPushTaskExecutor getPushTaskExecutor() {
        return pushTaskExecutor;
    }

    public static void setPushTaskExecutor(IPushTaskExecutor pushTaskExecutor){
        ExecutorProvider.pushTaskExecutor = pushTaskExecutor;
    }

}
