package com.ai.material.pro.ui.panel.download

import com.ai.material.pro.bean.EffectItem

/** The font of an effect's text input, from the item's font URL into the font folder. */
class FontDownloadTask(item: EffectItem) : BaseDownloadTask<EffectItem>(
    item.fontUrl ?: "",
    FontManger.getFontFile(item.inputList?.firstOrNull()?.fontName ?: "").absolutePath,
    item.id.toString(),
    item
)
