package com.dralavo.arch.viewmodel

import com.dralavo.arch.repository.DataFrom

/**
 * The outcome of a view-model call: the data of one emission, or the error that ended the call
 * (data is then null). ApiResult, Event, NetResult and ViewModelResult name
 * this class too; dataFrom, result, body and throwable are the names some callers read.
 */
open class CallResult<out T>(val data: T, val error: Throwable?, val from: DataFrom) {
    val dataFrom: DataFrom
        get() = from

    val result: T
        get() = data

    val body: T
        get() = data

    val throwable: Throwable?
        get() = error

    companion object {
        @Suppress("UNCHECKED_CAST")
        internal fun <T> failure(error: Throwable): CallResult<T> = CallResult(null as T, error, DataFrom.NET)
    }
}
