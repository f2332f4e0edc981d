/*
 * Callback for reacting when a music clip item is clicked.
 */
package com.bi.musicstore.music.ui.adapter

import com.bi.musicstore.music.MusicItem

interface OnMusicClipListener {
    /**
     * Click item
     */
    fun onClipClick(item: MusicItem)

}
