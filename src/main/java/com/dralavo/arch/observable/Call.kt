package com.dralavo.arch.observable

/** A blocking call that gives one value (ObservableCall names it too). */
interface Call<T> {
    fun execute(): T

    fun cancel()
}

typealias ObservableCall<T> = Call<T>
