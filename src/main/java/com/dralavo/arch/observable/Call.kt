package com.dralavo.arch.observable

/** A blocking call that gives one value. */
interface Call<T> {
    fun execute(): T

    fun cancel()
}
