/*
 * Appends the EntranceItems cached in DataCache after the list's existing items, sorted by
 * ascending order (3, 1, 2 become 1, 2, 3). Nothing is added when FP.empty reports the map empty.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.basesdk.data.DataCache
import com.bi.minivideo.main.camera.edit.model.EntranceItem
import com.yy.mobile.util.FP

object AppendCachedEntranceItems : (ArrayList<EntranceItem>) -> Unit {
    override fun invoke(t: ArrayList<EntranceItem>) {
        val map = DataCache.getInstance().loadMap(EntranceItem::class.java, true)

        if (!FP.empty(map)) {
            val list = ArrayList<EntranceItem>(map.values)
            list.sortWith(Comparator { a, b -> a.order - b.order })
            t.addAll(list)
        }
    }
}
