/*
 * Lets subclasses emit through a small Emitter interface: the RxJava subscribe wraps each
 * ObservableEmitter and passes that wrapper to the abstract subscribe, once per subscriber.
 */
package com.dralavo.arch.observable

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/** An [ObservableOnSubscribe] written against a plain [Emitter]. */
abstract class BaseObservableOnSubscribe<T : Any> : ObservableOnSubscribe<T> {
    interface Emitter<T> {
        fun onNext(value: T)

        fun onError(error: Throwable)

        fun onComplete()
    }

    abstract fun subscribe(emitter: Emitter<T>?)

    override fun subscribe(emitter: ObservableEmitter<T>) {
        subscribe(object : Emitter<T> {
            override fun onNext(value: T) = emitter.onNext(value)

            override fun onError(error: Throwable) {
                // tryOnError drops an error that comes after disposal, where onError would raise
                // it as undeliverable.
                emitter.tryOnError(error)
            }

            override fun onComplete() = emitter.onComplete()
        })
    }
}
