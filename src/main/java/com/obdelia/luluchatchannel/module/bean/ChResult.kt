package com.obdelia.luluchatchannel.module.bean

/** The channel server's answer: code (1 success, below 0 an error), msg and data. */
class ChResult<T>(val code: Int = 0, val msg: String? = null, val data: T? = null)
