package com.obdelia.luluchatchannel.module.bean

/** One channel video as the server sends it: id, cover, video and its size and counts. */
data class VideoBean(
    val id: Long = 0,
    val coverUrl: String? = null,
    val videoUrl: String? = null,
    val width: Int = 0,
    val height: Int = 0,
    val cmtNum: Int = 0,
    val downNum: Int = 0,
    val favorNum: Int = 0,
    val shareNum: Int = 0,
)
