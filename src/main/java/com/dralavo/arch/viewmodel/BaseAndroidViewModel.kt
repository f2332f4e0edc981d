/*
 * Gives an AndroidViewModel the same call running as BaseViewModel: every newCall overload hands
 * its source to one CallRunner, and onCleared disposes the calls still running.
 */
package com.dralavo.arch.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.Observable
import io.reactivex.Single

/**
 * [BaseViewModel] with the application: runs RxJava sources through [newCall] and cancels them
 * when it is cleared.
 */
open class BaseAndroidViewModel(application: Application) : AndroidViewModel(application) {
    private val runner = CallRunner()

    fun <T> newCall(source: Observable<out T>?, callback: (CallResult<T>) -> Unit): CallHandle =
        runner.run(source, callback)

    /**
     * The Single becomes an Observable, so the callback gets one result or one failure.
     */
    fun <T> newCall(source: Single<out T>?, callback: (CallResult<T>) -> Unit): CallHandle =
        runner.run(source?.toObservable(), callback)

    fun <T> newCall(source: Observable<out T>?, callback: ResultCallback<T>): CallHandle =
        runner.run(source) { callback.onResult(it) }

    /**
     * JvmName keeps this extension from clashing on the JVM with the first overload, which
     * compiles to the same parameter types.
     */
    @JvmName("newCallOn")
    fun <T> Observable<out T>?.newCall(callback: (CallResult<T>) -> Unit): CallHandle = runner.run(this, callback)

    override fun onCleared() {
        runner.clear()
        super.onCleared()
    }
}
