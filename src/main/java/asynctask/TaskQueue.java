/*
 * Runs JsonTasks strictly one at a time in enqueue order. enqueue makes this queue each task's
 * listener. The next task starts only when the queue is idle or when the running task reports it
 * has finished.
 */
package asynctask;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Runs queued tasks one after another on a single worker thread. */
public class TaskQueue implements JsonTask.TaskListener {
    public final ThreadPoolExecutor executor;
    public final ArrayDeque<JsonTask> pending = new ArrayDeque<>();
    public final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    public JsonTask running = null;

    public TaskQueue() {
        this.executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, this.queue);
    }

    @Override
    public void onTaskFinished(JsonTask task) {
        // Cleared first so that, if pending is empty, running stays null and the next enqueue
        // starts its task at once.
        this.running = null;
        runNext();
    }

    public final void runNext() {
        this.running = this.pending.poll();
        if (this.running != null) {
            this.running.executeOn(this.executor);
        }
    }

    public void enqueue(JsonTask task) {
        task.setListener(this);
        this.pending.add(task);
        if (this.running == null) {
            runNext();
        }
    }
}
