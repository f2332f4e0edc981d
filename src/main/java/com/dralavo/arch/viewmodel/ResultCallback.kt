package com.dralavo.arch.viewmodel

/**
 * Receives the results of a view-model call (DataCallback names it too).
 */
interface ResultCallback<T> {
    fun onResult(result: CallResult<T>)
}
