/*
 * Binds a list of local music items to rows, plays or stops a track when a row is tapped, and
 * hands a chosen track back to the hosting activity, first cutting a clip from it when the launch
 * options ask for one. Player state changes arrive as Sly events. changePlayState then resets
 * every other row to NORMAL, and notifyPlayStateChanged redraws only the rows whose ids were
 * touched. Cropping runs through one MyMusicCropper held in a field, with a lazily built progress
 * dialog whose cancel stops the crop. The owner must call onDestroy to unsubscribe from Sly and
 * stop any running crop.
 */
package com.bi.musicstore.music.ui.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.MusicStoreAPI.PlayState
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import com.bi.musicstore.music.ui.MSBaseActivity
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import com.bi.musicstore.music.ui.widget.MusicCoverLayout
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.bi.musicstore.music.utils.MyMusicCropper
import com.bi.musicstore.music.utils.NoDoubleClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ycloud.api.process.IMediaListener
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.common.FileUtils
import tv.athena.util.toast.ToastHelper
import log.Logger.debug

/**
 * The listener receives clip-button taps; the activity hosts the progress dialog and receives the
 * chosen track through returnResult.
 */
class LocalMusicAdapter(
    private val activity : MSBaseActivity,
    private val onMusicClipListener: OnMusicClipListener)
    : BaseQuickAdapter<MusicItem, LocalMusicAdapter.MusicViewHolder>(
        R.layout.music_store_item_music){
    init {
        Sly.subscribe(this)
    }

    /**
     * The crop in progress, or null when none runs; startCrop sets it, and onError or onEnd clears
     * it.
     */
    private var musicCropper: MyMusicCropper? = null
    /**
     * Built on first use and reused afterwards, so one dialog serves every crop.
     */
    private var progressDialog : MSProgressDialog? = null

    /**
     * Resets every item except the one whose id matches item to NORMAL, collecting only those that
     * actually changed, then adds item itself so its row is redrawn with whatever state it now
     * holds. With a null item, all non-NORMAL rows are reset and none is kept.
     */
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

    /**
     * Walks adapter positions, which are offset by the header count; positions past the data, such
     * as a footer, map to null and are skipped. With one header, data index 2 sits at position 3.
     */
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

    /**
     * The bottom area and clip button appear only while the item is in PLAY or STOP, so NORMAL
     * rows stay compact. Listeners are recreated on each bind so they capture the item now shown
     * in this recycled row.
     */
    public override fun convert(holder: MusicViewHolder, item: MusicItem) {
        holder.nameTv.text = item.name
        holder.musicDuration.text = MusicStoreUtils.formatTimeText(item.musicDuration)
        holder.providerTv.visibility = View.GONE
        if (MusicStoreAPI.PlayState.PLAY == item.playState
            || PlayState.STOP == item.playState) {
            holder.bottomLayout.visibility = View.VISIBLE
            holder.clipBtn.visibility = View.VISIBLE
        } else {
            holder.bottomLayout.visibility = View.GONE
            holder.clipBtn.visibility = View.GONE
        }

        holder.contentView.changeState(item.imgUrl, item.prepareState, item.playState)
        holder.actionBtn.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                interceptUseMusic(item)
            }
        })
        // A playing track whose file exists is stopped before the clip screen opens, so playback
        // does not continue underneath it.
        holder.clipBtn.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                if (MusicStoreAPI.PlayState.PLAY == item.playState
                    && FileUtils.exists(item.musicPath)
                ) {
                    stopMusic(item)
                }
                onMusicClipListener.onClipClick(item)
            }
        })

        holder.itemView.setOnClickListener(object : NoDoubleClickListener() {

            override fun onNoDoubleClick(v: View) {
                togglePlayState(item)
            }
        })
    }

    /**
     * Missing launch options fall back to a real clip of 20 from the start. A clipDurationS of 0
     * or less, or needRealClip false, skips the crop and returns the whole track at once.
     */
    private fun interceptUseMusic(item: MusicItem) {
        var needRealClip = MSServices.launchOption?.needRealClip ?: true
        var clipDuration = MSServices.launchOption?.clipDurationS ?: 20L
        if (needRealClip && clipDuration > 0) {
            showProgressDialog()
            startCrop(item, item.musicPath,  0, clipDuration.toInt())
        } else {
            useMusic(item)
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed, since no dialog can be shown on it
     * then.
     */
    private fun showProgressDialog() {
        if (activity.isFinishing || activity.isDestroyed)
            return
        if (progressDialog == null) {
            progressDialog = MSProgressDialog(activity).apply {
                setMessage(context.getString(R.string.music_store_loading))
                setCanceledOnTouchOutside(false)
                // Outside touches are disabled, so this runs on other cancels such as the back
                // key, and it stops the running crop.
                setOnCancelListener {
                    musicCropper?.cancel()
                }
            }
        }
        progressDialog?.run {
            if (!isShowing)
                show()
        }
    }

    public fun hideProgressDialog() {
        progressDialog?.run {
            if (isShowing)
                dismiss()
        }
    }

    @SuppressLint("CheckResult")
    private fun startCrop(item: MusicItem, path: String?, start: Int, duration: Int) {
        musicCropper = MyMusicCropper()
        var crop = musicCropper!!
        crop.setMediaListener(object : IMediaListener {
            override fun onExtraInfo(extraType: Int, extra: String?) {
            }
            // Updates are posted with runOnUiThread because the dialog must be touched on the main
            // thread; a progress of 0.42 shows as 42.
            override fun onProgress(progress: Float) {
                activity.runOnUiThread {
                    progressDialog?.run {
                        setProgress((progress * 100).toInt())
                    }
                }
            }
            // The cropper is released and dropped before the UI work, so the next startCrop begins
            // with no stale instance.
            override fun onError(code: Int, msg: String?) {
                musicCropper?.release()
                musicCropper = null
                debug("LocalMusicAdapter", "onError() called with: code = " + code + ", msg = " + msg)
                activity.runOnUiThread {
                    hideProgressDialog()
                    ToastHelper.showResource(R.string.music_store_clip_failed)
                }
            }
            override fun onEnd() {
                musicCropper?.release()
                musicCropper = null
                activity.runOnUiThread {
                    hideProgressDialog()
                    useMusic(item)
                }
            }
        })
        val outPath = MusicStoreUtils.getCropOutputPath()
        item.musicClipPath = outPath
        crop.startCrop(path, start / 1000, duration, outPath)
    }



    /**
     * Stops any preview first, then returns the item with start 0 and the player's duration
     * divided by 1000. musicPath must be non-null or the !! throws.
     */
    fun useMusic(item: MusicItem) {
        MSAudioPlayer.stop()
        activity.returnResult(item, 0, MSAudioPlayer.getDuration(item.musicPath!!) / 1000)
    }

    /**
     * Acts only on a playing item; notifyDataSetChanged redraws every row so the bottom area
     * reflects STOP.
     */
    private fun stopMusic(item: MusicItem) {
        if (PlayState.PLAY == item.playState) {
            item.playState = PlayState.STOP
            MSAudioPlayer.stop()
            notifyDataSetChanged()
        }
    }

    /**
     * Updates the item's state and the shared player, but this method notifies no row itself.
     */
    private fun togglePlayState(item: MusicItem) {
        if (PlayState.PLAY == item.playState) {
            //stop
            item.playState = PlayState.STOP
            MSAudioPlayer.stop()
        } else {
            //play
            item.playState = PlayState.PLAY
            MSAudioPlayer.play(item.musicPath, item)
        }
    }

    /**
     * Call when the host is torn down: it unsubscribes from player events, then cancels and
     * releases any crop still running.
     */
    fun onDestroy() {
        Sly.unSubscribe(this)
        musicCropper?.cancel()
        musicCropper?.release()
    }

    /**
     * Resets row states like a state change. The failure toast appears only when the item belongs
     * to this list and the activity is still alive.
     */
    @MessageBinding
    fun onMSPlayerErrorEvent(event: MSPlayerErrorEvent) {
        changePlayState(event.musicItem)
        event.musicItem?.run {
            if (data.contains(this)) {
                if (!activity.isFinishing && !activity.isDestroyed)
                    ToastHelper.showResource(R.string.music_store_play_failed)
            }
        }
    }

    @MessageBinding
    fun onMSPlayerStateChangedEvent(event: MSPlayerStateChangedEvent) {
        changePlayState(event.musicItem)
    }


    /**
     * Looks each child view up once per holder so convert can set them directly.
     */
    class MusicViewHolder(view: View) : BaseViewHolder(view) {
        var contentView : MusicCoverLayout = view.findViewById(R.id.music_cover_container)
        var nameTv: TextView = view.findViewById(R.id.music_name)
        var providerTv: TextView = view.findViewById(R.id.providedTv)
        var actionBtn: TextView = view.findViewById(R.id.musicAction)
        var clipBtn: ImageView = view.findViewById(R.id.musicClip)
        var musicDuration: TextView = view.findViewById(R.id.music_time)
        var bottomLayout: View = view.findViewById(R.id.musicBottom)
    }
}
