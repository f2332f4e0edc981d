package com.bi.minivideo.main.camera.record.beauty.recyclerviewadapter

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem

/** The beauty filter list's adapter, as far as BeautyFilterItemClickListener calls it: [onItemClick] takes a clicked item. */
abstract class BeautyFilterRecyclerViewAdapter {
    abstract fun onItemClick(item: LocalEffectItem)
}
