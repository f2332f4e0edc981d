package com.dralavo.davinci.editor.adapter

import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.module.bean.LockType
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.dralavo.davinci.util.DeBitmapLoader

/** Stickers: 0 a server sticker, 1 the local picture entry. */
class StickerListAdapter(private val fragment: Fragment) : MaterialListAdapter<StickerItem>() {

    override fun convert(holder: BaseViewHolder, item: StickerItem) {
        val label = if (item.type == 1) fragment.getString(R.string.de_album) else null
        bind(holder, label, item.url, item.biRequired == LockType.AD_LOCK.biRequired, DeBitmapLoader.isLoading(item.url), false)
    }
}
