package com.bi.basesdk.http.exception

/** A server answered with an error code. */
class ServerException(val code: Int, message: String?) : Exception(message)
