package com.dralavo.davinci

/**
 * log sink
 *
 */
interface LogSink {

    /**
     * log msg
     */
    fun log(
        priority: Int,
        tag: String,
        message: String
    )

    /**
     * log [Throwable]
     */
    fun logThrowable(
        throwable: Throwable
    )
}
