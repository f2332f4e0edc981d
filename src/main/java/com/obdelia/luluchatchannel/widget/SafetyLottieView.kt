/*
 * Loads Lottie compositions from assets or raw resources on a background thread and applies them
 * on the main thread. Both setAnimation overrides wrap a synchronous read in an Observable and
 * pass it to subscribeComposition. That method runs the read on the io scheduler, unwraps the
 * LottieResult, switches to the main thread, retries once and then sets the composition. The
 * disposable field holds the single pending load, and each new request disposes the previous one
 * so an older result is never delivered. Failures are only logged.
 */
package com.obdelia.luluchatchannel.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.annotation.RawRes
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.Closeable
import java.util.zip.ZipInputStream

class SafetyLottieView : LottieAnimationView {

    companion object {
        const val TAG = "SafetyLottieView"
        /**
         * Closes a possibly null stream and logs any exception instead of throwing it, so a failed
         * close never fails the load.
         */
        fun closeQuietly(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (e: Exception) {
                Log.e("FileUtil", "Empty Catch on safeClose", e)
            }
        }
    }

    /**
     * Subscription for the current load, replaced on every subscribeComposition call.
     */
    private var disposable: Disposable? = null

    @Suppress("unused")
    constructor(context: Context) : this(context, null)

    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    override fun setAnimation(assetName: String) {
        val assetObservable: Observable<LottieResult<LottieComposition>> =
            Observable.just(assetName).map {
                Log.i(TAG, "Load Animation Begin! $assetName");
                val inputStream = context.assets.open(assetName)
                // The zip check ignores case, so "anim.ZIP" takes the zip path.
                val resultStream = if (assetName.endsWith(".zip", true)) {
                    ZipInputStream(inputStream)
                } else inputStream
                val result = if (resultStream is ZipInputStream) {
                    LottieCompositionFactory.fromZipStreamSync(resultStream, "key_asset_$assetName")
                } else {
                    LottieCompositionFactory.fromJsonInputStreamSync(resultStream, "key_asset_$assetName")
                }
                // Closing the ZipInputStream also closes the asset stream it wraps.
                closeQuietly(resultStream)
                return@map result
            }
        subscribeComposition(assetObservable)
    }

    override fun setAnimation(@RawRes rawRes: Int) {
        val rawObservable: Observable<LottieResult<LottieComposition>> =
            Observable.just(rawRes).map {
                // Raw resources are always parsed as JSON, with no zip detection.
                val inputStream = context.resources.openRawResource(rawRes)
                val result = LottieCompositionFactory.fromJsonInputStreamSync(inputStream, "key_raw_$rawRes")
                closeQuietly(inputStream)
                return@map result
            }
        subscribeComposition(rawObservable)
    }

    fun subscribeComposition(observable: Observable<LottieResult<LottieComposition>>) {
        disposable?.dispose()
        // retry(1L) resubscribes the whole upstream chain, so a failed read or parse is tried once
        // more before the error callback runs.
        disposable = observable.subscribeOn(Schedulers.io())
            .map(ResultUnwrapper)
            .observeOn(AndroidSchedulers.mainThread())
            .retry(1L)
            .subscribe({
                this.setComposition(it)
                Log.i(TAG, "Load Animation Success!")
            }, {
                Log.e(TAG, "Load Animation Failed!", it)
            }, {
                /* Ignored Complete */
            }, {
                // This fourth callback is onSubscribe, so it logs when the load starts, not when
                // it is disposed.
                Log.i(TAG, "Load Animation Disposable! $it")
            })
    }

    /**
     * Turns a LottieResult that carries an exception into an error in the stream, so that retry
     * and the error callback see it. Otherwise it returns the value.
     */
    private object ResultUnwrapper : Function<LottieResult<LottieComposition>, LottieComposition> {
        override fun apply(it: LottieResult<LottieComposition>): LottieComposition {
            val exception = it.exception
            if (exception != null) {
                throw (exception)
            }
            return (it.value as LottieComposition)
        }
    }
}
