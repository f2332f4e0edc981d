package com.dralavo.storage.downloader

/** A download or request that failed before or outside the transfer, with its code. */
class RequestException(val code: Int, message: String?) : Exception(message)
