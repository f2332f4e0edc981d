/*
 * Runs a function on a coroutine dispatcher and hands its result or exception to optional
 * callbacks. The builder methods store the callbacks and contexts in fields and return the same
 * task, so calls can be chained. runDelay then launches a GlobalScope coroutine on workContext
 * that waits, calls the function, and launches the matching callback as a child coroutine. The
 * callbacks are read only after the function returns, while workContext is read at launch. The
 * returned TaskHandle wraps the launched Job so the caller can cancel it.
 */
package tv.athena.util.taskexecutor

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CoroutinesTask<T>(private val mHeavyFunction: (CoroutineScope) -> T) {
    private var onError: ((Throwable) -> Unit)? = null
    private var onResponse: ((T) -> Unit)? = null

    /**
     * Both callbacks default to the IO dispatcher, not the main thread, and resultOn changes them
     * together.
     */
    private var responseContext = ioContext
    private var errorContext = ioContext
    private var workContext: CoroutineContext = defaultContext


    fun setOnError(onError: (Throwable) -> Unit): CoroutinesTask<T> {
        this.onError = onError
        return this
    }

    fun setOnResponse(onResponse: (T) -> Unit): CoroutinesTask<T> {
        this.onResponse = onResponse
        return this
    }

    fun start(): TaskHandle? {
        return runDelay(time = 0L)
    }

    fun runDelay(time: Long): TaskHandle? {
        var job: Job? = null
        try {
            job = GlobalScope.launch(workContext) {
                // The delay sits outside the inner try, so a cancellation during the wait is not
                // passed to onError.
                if (isActive) {
                    delay(time)
                    try {
                        val resp = mHeavyFunction.invoke(this)
                        onResponse?.let { callback ->
                            launch(responseContext) {
                                callback.invoke(resp)
                            }
                        }
                    } catch (e: Exception) {
                        // Without an error callback the exception is rethrown in a new coroutine
                        onError?.let {
                            launch(errorContext) {
                                it.invoke(e)
                            }
                        } ?: launch(ioContext) {
                            throw e
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // This is reached only if launch itself throws. The job then stays null, and cancel on
            // the returned handle does nothing.
            onError?.let {
                GlobalScope.launch(errorContext) {
                    it.invoke(e)
                }
            } ?: GlobalScope.launch(ioContext) {
                throw e
            }
        }
        return TaskHandle(job)
    }

    fun setWorkContext(contextType: CoroutineContext): CoroutinesTask<T> {
        workContext = contextType
        return this
    }

    fun runOn(context: CoroutineContext): CoroutinesTask<T> = setWorkContext(context)

    /** Both callbacks run on [context]. */
    fun resultOn(context: CoroutineContext): CoroutinesTask<T> {
        responseContext = context
        errorContext = context
        return this
    }

    fun onError(onError: (Throwable) -> Unit): CoroutinesTask<T> = setOnError(onError)

    fun onResponse(onResponse: (T) -> Unit): CoroutinesTask<T> = setOnResponse(onResponse)

    fun run(): TaskHandle? = start()

    fun startDelayed(time: Long): TaskHandle? = runDelay(time)

    companion object {
        @JvmField
        val ioContext: CoroutineContext = Dispatchers.IO

        @JvmField
        val defaultContext: CoroutineContext = Dispatchers.Default

        @JvmField
        val DEFAULT_CONTEXT: CoroutineContext = defaultContext

        @JvmField
        val IO: CoroutineContext = ioContext

        @JvmField
        val MAIN: CoroutineContext = Dispatchers.Main
    }
}
