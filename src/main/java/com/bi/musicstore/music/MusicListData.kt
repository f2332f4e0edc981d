/*
 * Immutable value holding a nullable list of music items, a category id, a next cursor and an end
 * flag, each defaulting to null, zero or false.
 */
package com.bi.musicstore.music

data class MusicListData(
    val dataList: List<MusicItem>? = null,
    val categoryId: Int = 0,
    val nextCursor: Long = 0,
    val isEnd: Boolean = false
)
