package com.dralavo.arch.observable

/** An asynchronous call that gives one value or fails. */
interface SingleCall<T> {
    fun enqueue(callback: SingleCallback<T>)

    fun cancel()

    interface SingleCallback<T> {
        fun onSuccess(value: T)

        fun onFailure(error: Throwable)
    }
}
