package com.obdelia.luluchatchannel.module.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A channel video as the list and the player show it; viewType 0 is a video cell. */
class VideoItem(
    val id: Long,
    val coverUrl: String?,
    val videoUrl: String?,
    val width: Int,
    val height: Int,
    val cmtNum: Int,
    val downNum: Int,
    val favorNum: Int,
    val shareNum: Int,
    val viewType: Int = 0,
) : MultiItemEntity {
    override val itemType: Int get() = viewType

    companion object {
        fun fromBean(bean: VideoBean) = VideoItem(
            bean.id, bean.coverUrl, bean.videoUrl, bean.width, bean.height,
            bean.cmtNum, bean.downNum, bean.favorNum, bean.shareNum,
        )
    }
}
