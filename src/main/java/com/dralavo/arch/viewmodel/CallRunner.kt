package com.dralavo.arch.viewmodel

import com.dralavo.arch.repository.DataFrom
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Runs a source on the IO scheduler and hands each emission, or the error, to the callback on the
 * main thread. Calls still running are disposed with the view model; one that lives on (an object
 * such as SubGoodsLoader) can still start new ones afterwards.
 */
internal class CallRunner {
    private val calls = CompositeDisposable()

    fun <T> run(source: Observable<out T>?, callback: (CallResult<T>) -> Unit): CallHandle {
        val observable: Observable<out T> = source ?: Observable.error(IllegalStateException("no source for the call"))
        val disposable = observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback(CallResult(it, null, DataFrom.NET)) },
                { callback(CallResult.failure(it)) })
        calls.add(disposable)
        return DisposableCallHandle(disposable)
    }

    fun clear() {
        calls.clear()
    }
}
