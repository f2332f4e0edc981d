/*
 * Generic immutable wrapper pairing an integer code and optional message, error and payload, which
 * default to zero or null.
 */
package com.bi.musicstore.music

data class MusicResult<T>(
    val code: Int = 0,
    val msg: String? = null,
    val exception: Throwable? = null,
    val data: T? = null
)
