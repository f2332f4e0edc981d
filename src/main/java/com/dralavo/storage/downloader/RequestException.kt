package com.dralavo.storage.downloader

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** A failed request or task, with its code (negative codes are local failures). */
class RequestException(val code: Int, message: String?, cause: Throwable? = null) : Exception(message, cause) {
    companion object {
        /** Another exception as a RequestException: -10001 no host, -10002 timeout, -10003 I/O, -10000 else. */
        @JvmStatic
        fun transformException(e: Throwable): RequestException = when (e) {
            is RequestException -> e
            is UnknownHostException -> RequestException(-10001, e.message, e)
            is SocketTimeoutException -> RequestException(-10002, e.message, e)
            is IOException -> RequestException(-10003, e.message, e)
            else -> RequestException(-10000, e.message, e)
        }
    }
}
