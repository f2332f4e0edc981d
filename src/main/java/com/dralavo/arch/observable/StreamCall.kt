package com.dralavo.arch.observable

/** An asynchronous call that gives values (progress, then the result) until it completes or fails. */
interface StreamCall<T> {
    fun enqueue(callback: StreamCallback<T>)

    fun cancel()

    interface StreamCallback<T> {
        fun onNext(value: T)

        fun onError(error: Throwable)

        fun onComplete()
    }
}
