package com.dralavo.arch.viewmodel

import io.reactivex.disposables.Disposable

/**
 * A running view-model call that can be cancelled; its result callback is not called after
 * [cancel].
 */
interface CallHandle {
    val isCanceled: Boolean

    fun cancel()
}

internal class DisposableCallHandle(private val disposable: Disposable) : CallHandle {
    override val isCanceled: Boolean
        get() = disposable.isDisposed

    override fun cancel() {
        disposable.dispose()
    }
}
