package com.ai.fly.biz.material

/** Progress of a long task, by its tag. */
interface LoadingListener<T> {
    fun onLoading(tag: Any?, progress: T?)
}
