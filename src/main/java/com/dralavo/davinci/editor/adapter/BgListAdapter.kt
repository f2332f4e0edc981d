package com.dralavo.davinci.editor.adapter

import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.LockType
import com.dralavo.davinci.util.DeBitmapLoader

/** Backgrounds: 0 a server background, 1 clear, 2 the album, 3 a local picture. */
class BgListAdapter(private val fragment: Fragment) : MaterialListAdapter<BgItem>() {

    private var selectedItem: BgItem? = null

    fun setSelectedItem(item: BgItem?) {
        selectedItem = item
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: BgItem) {
        val label = when (item.type) {
            1 -> fragment.getString(R.string.de_clear_bg)
            2 -> fragment.getString(R.string.de_album)
            else -> null
        }
        val loading = DeBitmapLoader.isLoading(item.bgUrl) || DeBitmapLoader.isLoading(item.maskUrl)
        bind(holder, label, item.coverUrl, item.biRequired == LockType.AD_LOCK.biRequired, loading,
            selectedItem != null && selectedItem?.id == item.id)
    }
}
