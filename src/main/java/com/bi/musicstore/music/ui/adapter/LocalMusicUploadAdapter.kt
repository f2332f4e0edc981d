/*
 * Shows local music rows with an upload button and keeps their play state in step with player
 * events received through Sly. Each event goes through changePlayState, which resets other rows to
 * NORMAL, then through notifyPlayStateChanged, which redraws only rows whose ids changed.
 * togglePlayState is public and no view here calls it, so the caller decides what triggers
 * playback. onDestroy must be called to unsubscribe.
 */
package com.bi.musicstore.music.ui.adapter

import com.bi.musicstore.R
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.MusicStoreAPI.PlayState
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import com.bi.musicstore.music.ui.widget.MusicCoverLayout
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.toast.ToastHelper

class LocalMusicUploadAdapter
: BaseQuickAdapter<MusicItem, BaseViewHolder>(
    R.layout.music_store_item_upload
) {
    // Registers with Sly for the player events, and makes uploadBt taps reach the adapter's child
    // click listener.
    init {
        Sly.subscribe(this)
        addChildClickViewIds(R.id.uploadBt)
    }

    // Every item that does not match by id and is not NORMAL goes to NORMAL and is queued for
    // redraw; then the event's item is queued too.
    private fun changePlayState(item: MusicItem?) {
        var needChangeList = ArrayList<MusicItem>()
        //remove the current item
        data.forEach { it ->
            if (item != null && item.id == it.id)
                return@forEach
            if (it.playState != MusicStoreAPI.PlayState.NORMAL) {
                it.playState = MusicStoreAPI.PlayState.NORMAL
                needChangeList.add(it)
            }
        }
        item?.run {
            needChangeList.add(this)
        }
        notifyPlayStateChanged(needChangeList)
    }

    // Data index is position minus header count, so positions past the data, such as a footer,
    // find no item and are skipped.
    private fun notifyPlayStateChanged(needChangeList: MutableList<MusicItem>) {
        val firstPos = headerLayoutCount
        val lastPos = getItemCount()
        for (pos in firstPos until lastPos) {
            var item = data.getOrNull(pos - headerLayoutCount)
            if (item == null)
                continue

            for (changeItem in needChangeList) {
                if (changeItem.id == item.id) {
                    try {
                        notifyItemChanged(pos)
                    } catch (e : Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun onDestroy() {
        Sly.unSubscribe(this)
    }

    // The failure toast appears only when the failed item is in this list, as judged by
    // data.contains.
    @MessageBinding
    fun onMSPlayerErrorEvent(event: MSPlayerErrorEvent) {
        changePlayState(event.musicItem)
        event.musicItem?.run {
            if (data.contains(this)) {
                ToastHelper.showResource(R.string.music_store_play_failed)
            }
        }
    }

    @MessageBinding
    fun onMSPlayerStateChangedEvent(event: MSPlayerStateChangedEvent) {
        changePlayState(event.musicItem)
    }

    // Binds through the helper's id lookups rather than cached holder fields; the cover is redrawn
    // from the item's image, prepare state and play state.
    public override fun convert(helper: BaseViewHolder, item: MusicItem) {
        helper.setText(R.id.music_name, item.name)
        helper.setText(R.id.music_time, MusicStoreUtils.formatTimeText(item.musicDuration))
        helper.setVisible(R.id.providedTv, false)
        // Taps on the upload button go to the adapter's child click listener (registered in init).
        val view = helper.getView<MusicCoverLayout>(R.id.music_cover_container)
        view?.run {
            this.changeState(item.imgUrl, item.prepareState, item.playState)
        }
    }

    // Flips between PLAY and STOP, starting or stopping the shared player; it notifies no row
    // itself.
    fun togglePlayState(musicItem: MusicItem) {
        val playState = musicItem.playState
        if (PlayState.PLAY == playState) {
            musicItem.playState = PlayState.STOP
            MSAudioPlayer.stop()
        } else {
            musicItem.playState = PlayState.PLAY
            MSAudioPlayer.play(musicItem.musicPath ,musicItem)
        }
    }
}
