package com.ai.material.pro.ui.panel.repo

/** An answer of the effect server: code (0 success), message, whether it came from the server, page and pages, data. */
class FetchResult<T>(
    val code: Int,
    val message: String?,
    val fromServer: Boolean,
    var page: Int,
    val totalPage: Int,
    var data: T?
) {
    constructor(other: FetchResult<T>) : this(other.code, other.message, other.fromServer, other.page, other.totalPage, other.data)
}
