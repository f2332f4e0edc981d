package com.bi.musicstorewrapper

import com.bi.musicstore.music.MusicItem

/** A music of the editor's music panel: the store's item, whether it is the chosen one, and its download state (2 ready). */
class MusicInfo {
    var id: Long = 0
    var name: String? = null
    var musicItem: MusicItem? = null
    var selected = false
    var state = 0

    override fun toString(): String = "MusicInfo(id=$id, name=$name, selected=$selected, state=$state)"

    companion object {
        @JvmStatic
        fun createFrom(item: MusicItem, state: Int): MusicInfo = MusicInfo().also {
            it.id = item.id
            it.name = item.name
            it.musicItem = item
            it.state = state
        }
    }
}
