package com.bi.minivideo.main.camera.record.game.http

/** The editor's music lists, by tab. */
class EditMusicDataResult {

    /** A tab of the music panel: a category of the music store, or DEFAULT, the featured list (id 0). */
    class MusicTabInfo {
        var id = 0
        var name: String? = null
        var imageUrl: String? = null

        override fun toString(): String = "MusicTabInfo(id=$id, name=$name)"

        companion object {
            @JvmField
            val DEFAULT = MusicTabInfo()
        }
    }
}
