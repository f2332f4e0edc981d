package com.bi.minivideo.main.camera.edit.model

/** An entrance (tool button) of the record-edit screen, in [order]; the music one is there by default. */
class EntranceItem {
    var order = 0

    companion object {
        @JvmStatic
        fun createDefaultMusicItem() = EntranceItem()
    }
}
