/*
 * Runs file tasks with at most five active at once and at most one registered task per URL.
 * enqueue hands each task to a dispatch pool, which under the activeTasks lock either registers it
 * in tasksByUrl and pendingTasks or moves its listener onto the task already registered; startNext
 * then moves the oldest pending task into activeTasks and onto the work pool. A finishing task
 * calls remove and then startNext to free its slot, and writes to all three collections happen
 * under the activeTasks monitor.
 */
package com.ai.fly.fileloader;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 文件下载引擎，控制下载任务
 *
 */
public class TaskScheduler {

    /**待执行的任务队列*/
    public ArrayList<FileTask> pendingTasks = new ArrayList<>();

    /**正在执行的任务队列*/
    public HashMap<String, FileTask> activeTasks = new HashMap<>();

    /**记录所有的任务，方便根据url在pendingTasks, activeTasks中查找*/
    public HashMap<String, FileTask> tasksByUrl = new HashMap<>();

    /** 分发线程池 */
    public Executor dispatchExecutor = Executors.newFixedThreadPool(SIMULTANEOUS_TASK_NUM);

    /** 工作线程池 */
    public Executor workExecutor = Executors.newFixedThreadPool(SIMULTANEOUS_TASK_NUM);

    /** 用于在主线程回调 */
    public Handler mainHandler;

    /** 同时执行的任务数量 */
    private final static int SIMULTANEOUS_TASK_NUM = 5;

    public TaskScheduler(Handler handler) {
        mainHandler = handler;
    }

    public void cancel(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        synchronized (activeTasks) {
            FileTask activeTask = tasksByUrl.get(url);
            if (activeTask != null) {
                // The listener is cleared before cancel() so callbacks after this have no
                // listener; the entry stays registered until the task itself calls remove.
                activeTask.listener = null;
                activeTask.cancel();
            }
        }
    }

    public int getProgress(String url) {
        FileTask task = tasksByUrl.get(url);

        // -1 means no task for this URL is pending or active.
        return task != null ? task.progress : -1;
    }

    public boolean isLoading(String url) {
        return TextUtils.isEmpty(url) ? false : (tasksByUrl.get(url) != null);
    }

    public void remove(String url) {
        synchronized (activeTasks) {
            activeTasks.remove(url);
            tasksByUrl.remove(url);
        }
    }

    /**
     * 添加一条任务，放入执行队列
     *
     * @param task
     */
    public void enqueue(FileTask task) {

        dispatchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (activeTasks) {
                    FileTask existing = tasksByUrl.get(task.url);
                    if (existing == null) {
                        FileLoader.log("下载任务不存在，新建个任务！");
                        tasksByUrl.put(task.url, task);
                        pendingTasks.add(task);
                        startNext();
                    } else {
                        // A repeat request takes over the existing task: the newer listener
                        // replaces the older one, which stops hearing from the task.
                        existing.listener = task.listener;
                        if (existing.listener != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the replay if the listener was replaced again or
                                    // cleared by cancel before this ran on the main thread.
                                    if (existing.listener != task.listener) {
                                        return;
                                    }
                                    FileLoader.log("下载任务已经存在，当前进度：" + existing.progress);
                                    // Replays onStart and the current percent so a late caller
                                    // sees the same state as the original one.
                                    task.listener.onStart(existing.url);
                                    task.listener.onProgress(existing.url, existing.progress);
                                }
                            });

                        }
                    }
                }
            }
        });
    }

    /**
     * 从等待队列中启动下一个任务
     */
    public void startNext() {

        synchronized (activeTasks) {
            // Nothing starts while five tasks run or when the queue is empty; pending tasks start
            // in arrival order.
            if (activeTasks.size() >= SIMULTANEOUS_TASK_NUM || pendingTasks.size() <= 0) {
                return;
            }
            FileTask nextTask = pendingTasks.remove(0);
            if (nextTask != null) {
                activeTasks.put(nextTask.url, nextTask);
                // Each call starts at most one task, so every completion frees and refills exactly
                // one slot.
                workExecutor.execute(nextTask);
            }
        }

    }

}
