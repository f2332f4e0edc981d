package com.ai.material.pro.ui.panel.repo

import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.ui.panel.download.FontInfo

/** The pro editor's effect server; each call blocks, so callers stay off the main thread. */
interface IProEditorServerApi {
    fun fetchAllEffectCategory(): FetchResult<List<EffectCategory>>

    fun fetchEffectListByCategory(type: String?, page: Int, num: Int): FetchResult<List<EffectItem>>

    fun getFontByNamesList(fontNameStr: String): FetchResult<List<FontInfo>>
}
