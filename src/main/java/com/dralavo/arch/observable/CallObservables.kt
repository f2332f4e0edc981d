/*
 * Turns Call, SingleCall and StreamCall into Observables: each registers the call's cancel as the
 * emitter's cancellable before starting the call, then forwards the value, the error or the
 * completion.
 */
package com.dralavo.arch.observable

import io.reactivex.Observable

/** Observables over the calls of this package; disposing one cancels its call. */
object CallObservables {
    @JvmStatic
    fun <T : Any> create(call: Call<T>): Observable<T> = Observable.create { emitter ->
        emitter.setCancellable { call.cancel() }
        // execute blocks the thread that subscribes, and a dispose in the meantime reaches cancel
        // through the cancellable set above.
        try {
            val value = call.execute()
            // After disposal the value is dropped, so a cancelled call emits nothing.
            if (!emitter.isDisposed) {
                emitter.onNext(value)
                emitter.onComplete()
            }
        } catch (e: Throwable) {
            // Any Throwable from execute ends the stream; once disposed, tryOnError drops it.
            emitter.tryOnError(e)
        }
    }

    @JvmStatic
    fun <T : Any> fromCall(call: Call<T>): Observable<T> = create(call)

    @JvmStatic
    fun <T : Any> create(call: SingleCall<T>): Observable<T> = Observable.create { emitter ->
        emitter.setCancellable { call.cancel() }
        // The callback can come on the call's own thread, and emitter calls after disposal are
        // ignored.
        call.enqueue(object : SingleCall.SingleCallback<T> {
            override fun onSuccess(value: T) {
                emitter.onNext(value)
                emitter.onComplete()
            }

            override fun onFailure(error: Throwable) {
                emitter.tryOnError(error)
            }
        })
    }

    /** Only the last value, when the call completes. */
    @JvmStatic
    fun <T : Any> create(call: StreamCall<T>): Observable<T> = createWithProgress(call).takeLast(1)

    /** Every value of the call. */
    @JvmStatic
    fun <T : Any> createWithProgress(call: StreamCall<T>): Observable<T> = Observable.create { emitter ->
        emitter.setCancellable { call.cancel() }
        // Each onNext is passed on as it comes. create(StreamCall) keeps only the last value
        // through takeLast(1), so a stream that completes with no value gives an empty Observable.
        call.enqueue(object : StreamCall.StreamCallback<T> {
            override fun onNext(value: T) = emitter.onNext(value)

            override fun onError(error: Throwable) {
                emitter.tryOnError(error)
            }

            override fun onComplete() = emitter.onComplete()
        })
    }
}
