package com.dralavo.templatemaker.utils

import com.dralavo.templatemaker.bean.IVideoData
import com.dralavo.templatemaker.bean.TmpBgVideo
import com.dralavo.vod.manager.DefaultPlayerItem
import com.dralavo.vod.manager.PlayerItem

/** The player items of the background videos that have a URL. */
object VideoDataConverter {
    @JvmStatic
    fun toVodList(list: List<IVideoData>?): List<PlayerItem>? = list?.mapNotNull { it as? TmpBgVideo }?.filter { !it.url.isNullOrEmpty() }
        ?.map { DefaultPlayerItem.Builder().setUrl(it.url).setDuration((it.duration ?: 0).toLong()).build() }
}
