/*
 * Carries the state of one load as a single object: a status code plus optional message, progress,
 * result data and error. The companion factories build each state by setting only the fields that
 * state uses, so the rest keep their defaults: null message, data and error, and progress 0.
 */
package com.bi.musicstore.music.utils

import androidx.annotation.IntDef

/**
 * desc   : load state status
 */
class MSLoadStatus<T>(
        var status: Int,
        var message: String? = null,
        var progress: Float = 0f,
        var data: T? = null,
        var error: Throwable? = null) {
    /**
     * Groups the five status codes so that lint can check parameters marked with it; source
     * retention means nothing of it remains at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(SUCCESS, ERROR, LOADING, START, CANCEL)
    annotation class Status

    companion object {

        const val SUCCESS = 0
        const val LOADING = 1
        const val ERROR = 2
        const val START = 3
        const val CANCEL = 4

        fun <T> cancel() = MSLoadStatus<T>(CANCEL)

        fun <T> error() = MSLoadStatus<T>(ERROR)

        fun <T> loading() = MSLoadStatus<T>(LOADING)

        fun <T> start() = MSLoadStatus<T>(START)

        fun <T> success() = MSLoadStatus<T>(SUCCESS)

        fun <T> error(msg: String?) = MSLoadStatus<T>(ERROR, msg)

        /**
         * The Float goes to progress, not message, so loading(0.5f) gives LOADING with progress
         * 0.5 and a null message.
         */
        fun <T> loading(msg: Float) = MSLoadStatus<T>(LOADING, progress = msg)

        fun <T> success(msg: String?) = MSLoadStatus<T>(SUCCESS, msg)

        fun <T> error(msg: String?, data: T) = MSLoadStatus(ERROR, msg, data = data)

        fun <T> success(msg: String?, data: T?) = MSLoadStatus(SUCCESS, msg, data = data)

        fun <T> error(msg: String?, e: Throwable?) = MSLoadStatus<T>(ERROR, msg, error = e)

        fun <T> success(data: T?) = MSLoadStatus(SUCCESS, data = data)

        fun <T> error(throwable: Throwable?) = MSLoadStatus<T>(ERROR, error = throwable)

        fun <T> error(e: Throwable?, data: T) = MSLoadStatus(ERROR, data = data, error = e)
    }
}
