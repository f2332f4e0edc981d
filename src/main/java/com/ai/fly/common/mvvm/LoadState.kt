/*
 * Carries one status report for a load, an export or a post, with factories that fill only the
 * fields each case needs. The constructor defaults every field but the state, so callers name only
 * what they set. The companion holds the state codes, shared instances for reports without
 * details, and factories for success, progress and error.
 */
package com.ai.fly.common.mvvm

/**
 * State of a load, an export or a post: [state] is 0 success, 1 progress, 2 error, 3 loading,
 * 4 canceled; with its message, progress (0..1), error, result data, and the duration and sizes of a
 * download.
 */
class LoadState @JvmOverloads constructor(
    @JvmField val state: Int,
    @JvmField val msg: String? = null,
    @JvmField val progress: Float = 0f,
    @JvmField val fileSize: Int = 0,
    @JvmField val localSize: Int = 0,
    @JvmField val error: Throwable? = null,
    @JvmField val data: Any? = null,
    @JvmField val duration: Long = 0,
) {
    /**
     * Takes progress as an Int and converts it to Float unchanged: 50 becomes 50.0, not 0.5.
     */
    constructor(state: Int, msg: String?, progress: Int, fileSize: Int, localSize: Int) :
        this(state, msg, progress.toFloat(), fileSize, localSize)

    companion object {
        const val STATE_SUCCESS = 0
        const val STATE_PROGRESS = 1
        const val STATE_ERROR = 2
        const val STATE_LOADING = 3
        const val STATE_CANCELED = 4

        // Shared instances, so observers see the same object each time; START and LOADING both
        // carry STATE_LOADING, and deleting returns LOADING too.
        @JvmField val SUCCESS = LoadState(STATE_SUCCESS)
        @JvmField val LOADING = LoadState(STATE_LOADING)
        @JvmField val START = LoadState(STATE_LOADING)
        @JvmField val CANCELED = LoadState(STATE_CANCELED)
        @JvmStatic val success get() = SUCCESS
        @JvmStatic val loading get() = LOADING
        @JvmStatic val deleting get() = LOADING
        // Unlike the shared ones above, each read builds a new error state with no message.
        @JvmStatic val failure get() = LoadState(STATE_ERROR)

        @JvmStatic fun success(data: Any?) = LoadState(STATE_SUCCESS, data = data)
        @JvmStatic fun success(msg: String?, data: Any?) = LoadState(STATE_SUCCESS, msg, data = data)
        @JvmStatic fun success(msg: String?, duration: Long, fileSize: Int, localSize: Int) =
            LoadState(STATE_SUCCESS, msg, 1f, fileSize, localSize, duration = duration)
        @JvmStatic fun completed(data: Any?) = success(data)
        @JvmStatic fun done(data: Any?) = success(data)
        @JvmStatic fun progress(progress: Float) = LoadState(STATE_PROGRESS, progress = progress)
        // Wraps the message in an Exception, so error is never null here, even when msg is null.
        @JvmStatic fun error(msg: String?) = LoadState(STATE_ERROR, msg, error = Exception(msg))
        @JvmStatic fun error(e: Throwable?) = LoadState(STATE_ERROR, e?.message, error = e)
        // Progress is fixed at 0 here, while the matching success overload fixes it at 1.
        @JvmStatic fun error(e: Throwable?, duration: Long, fileSize: Int, localSize: Int) =
            LoadState(STATE_ERROR, e?.message, 0f, fileSize, localSize, e, duration = duration)
        @JvmStatic fun failed(e: Throwable?) = error(e)
        @JvmStatic fun failure(msg: String?) = error(msg)
    }
}
