package com.ai.material.pro.ui.panel.download

import com.ai.material.pro.bean.EffectItem

/** The zip of an effect, kept under the download root by effect id and URL. */
class EffectDownloadTask(item: EffectItem) : BaseDownloadTask<EffectItem>(
    item.videoSource ?: "",
    ProDownloadService.createPath(item.id.toLong(), "effect", item.videoSource ?: ""),
    item.id.toString(),
    item
)
