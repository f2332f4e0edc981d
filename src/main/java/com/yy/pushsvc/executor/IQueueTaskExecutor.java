package com.yy.pushsvc.executor;

/** Runs its tasks one after another, in the order they were given. */
public interface IQueueTaskExecutor {
    /** Queues the task to run after delayMs milliseconds (0: at once). */
    void execute(Runnable task, long delayMs);
}
