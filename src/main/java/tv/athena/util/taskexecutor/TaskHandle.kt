/*
 * Wraps an optional Job so a started task can be cancelled. A handle without a job ignores cancel.
 */
package tv.athena.util.taskexecutor

import kotlinx.coroutines.Job

/**
 * 线程执行接口的句柄
 * 使用方法：开始线程任务之后拿到这个句柄，后续使用完后调用cancel方法取消任务
 */
class TaskHandle {
    internal var job: Job? = null

    constructor() {}

    constructor(job: Job?) {
        this.job = job
    }

    /**
     * 取消线程任务
     */
    fun cancel() {
        job?.cancel()
    }
}
