package com.yy.pushsvc.executor;

/** A task executor that the app may hand to the push core (ExecutorProvider); PushThreadPool runs its tasks on it. */
public interface IPushTaskExecutor {
    /** Runs the task after delayMs milliseconds (0: at once). */
    void execute(Runnable task, long delayMs);

    /** An executor that runs its tasks one after another, or null to let the push core use its own. */
    IQueueTaskExecutor createAQueueExcuter();
}
