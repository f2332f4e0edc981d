/*
 * Appends the item from EntranceItem.createDefaultMusicItem to the end of the given list.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.EntranceItem

object AppendDefaultMusicEntrance : (ArrayList<EntranceItem>) -> Unit {
    override fun invoke(t: ArrayList<EntranceItem>) {
        t.add(EntranceItem.createDefaultMusicItem())
    }
}
