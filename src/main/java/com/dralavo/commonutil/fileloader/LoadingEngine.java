/*
 * Queues tasks and runs them on a fixed pool of five threads. submit hands each task to a second
 * pool so the caller does not wait on the lock. addTask then either registers a new key in
 * tasksByKey and the pending list, or moves the newer callback onto the task already tracked under
 * that key. scheduleNext starts at most one pending task per call and runs after each add and at
 * the end of each task.
 */
package com.dralavo.commonutil.fileloader;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Description: 加载器通用引擎
 */

public class LoadingEngine {
    /**
     * tasksByKey holds both pending and running tasks. The runningTasks lock is taken in addTask,
     * scheduleNext, cancel and removeTask.
     */
    public final ArrayList<BaseTask> pendingTasks = new ArrayList<>();
    public final HashMap<String, BaseTask> tasksByKey = new HashMap<>();
    public final HashMap<String, BaseTask> runningTasks = new HashMap<>();

    private final static int sMaxRunningTask = 5;

    public Handler handler;

    public Executor submitExecutor = Executors.newFixedThreadPool(sMaxRunningTask);
    public Executor runExecutor = Executors.newFixedThreadPool(sMaxRunningTask);

    public LoadingEngine(Handler handler) {
        this.handler = handler;
    }

    /**
     * Runs on the handler's thread and calls the callback directly, whatever the task's
     * callbackOnMainThread setting, giving a late subscriber a start event and the current
     * percentage.
     */
    public static void reportExistingTask(BaseTask task) {
        DebugLogger.info("下载任务已经存在，当前进度：" + task.progress);
        FileLoadCallback cb = task.callback;
        if (cb != null) {
            cb.onLoadStart(task.taskKey);
            cb.onLoadProgress(task.taskKey, task.progress);
        }
    }

    private void addTask(BaseTask task) {
        synchronized (runningTasks) {
            BaseTask existing = tasksByKey.get(task.taskKey);
            if (existing == null) {
                DebugLogger.info("下载任务不存在，新建个任务！");
                tasksByKey.put(task.taskKey, task);
                pendingTasks.add(task);
                scheduleNext();
            } else {
                existing.callback = task.callback;
                if (task.callback != null) {
                    handler.post(() -> reportExistingTask(existing));
                }
            }
        }
    }

    public void cancel(String taskKey) {
        if (TextUtils.isEmpty(taskKey)) {
            return;
        }
        synchronized (runningTasks) {
            BaseTask running = tasksByKey.get(taskKey);
            if (running != null) {
                // Clearing the callback first means the caller receives no further events from
                // this task, including events already posted.
                running.callback = null;
                running.cancel();
            }
        }
    }

    public int getProgress(String taskKey) {
        BaseTask task = tasksByKey.get(taskKey);
        // -1 means the key is not tracked; a tracked task that has not reported progress yet gives
        // 0.
        return task != null ? task.progress : -1;
    }

    public boolean contains(String taskKey) {
        return !TextUtils.isEmpty(taskKey) && tasksByKey.get(taskKey) != null;
    }

    public void removeTask(String taskKey) {
        synchronized (runningTasks) {
            runningTasks.remove(taskKey);
            tasksByKey.remove(taskKey);
        }
    }

    public void submit(final BaseTask task) {
        submitExecutor.execute(() -> addTask(task));
    }

    public void scheduleNext() {
        synchronized (runningTasks) {
            if (runningTasks.size() <= sMaxRunningTask && pendingTasks.size() > 0) {
                BaseTask task = pendingTasks.remove(0);
                if (task != null) {
                    runningTasks.put(task.taskKey, task);
                    // BaseTask extends Thread but is used here only as a Runnable, so run executes
                    // on a pool thread.
                    runExecutor.execute(task);
                }
            }
        }
    }
}
