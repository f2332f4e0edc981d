package com.ai.material.pro.ui.panel.download

/** Told of a download task (or group) by its tag: started, progress, done, failed. */
interface ProDownloadListener<T> {
    fun onStart(taskId: Any?, task: T?)

    fun onLoading(taskId: Any?, task: T?, progress: Float)

    fun onSuccess(taskId: Any?, task: T?)

    fun onFailure(taskId: Any?, task: T?, e: Throwable?)
}
