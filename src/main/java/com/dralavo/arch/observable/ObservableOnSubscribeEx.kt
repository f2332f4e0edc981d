package com.dralavo.arch.observable

/** [BaseObservableOnSubscribe] under the name some callers use, with its emitter type. */
abstract class ObservableOnSubscribeEx<T : Any> : BaseObservableOnSubscribe<T>() {
    interface Emitter<T> : BaseObservableOnSubscribe.Emitter<T>

    abstract fun subscribe(emitter: Emitter<T>?)

    final override fun subscribe(emitter: BaseObservableOnSubscribe.Emitter<T>?) {
        subscribe(emitter?.let { base -> object : Emitter<T>, BaseObservableOnSubscribe.Emitter<T> by base {} })
    }
}
