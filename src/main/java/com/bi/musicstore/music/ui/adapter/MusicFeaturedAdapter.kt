/*
 * Adapter for a list of music rows that links taps on each row to playback, download, clipping and
 * returning a chosen track to the host activity. Player and download events arrive through Sly
 * message bindings, registered in init and removed in onDestroy. These handlers update MusicItem
 * state flags and then refresh the affected rows or the progress dialog. Only one download is
 * tracked at a time, through downloadMusicItem and mStartDownloadType, and when it finishes the
 * adapter either crops and returns the track or opens the clip editor. A shared progress dialog
 * shows both download progress and crop progress, and cancelling it stops whichever of the two is
 * running.
 */
package com.bi.musicstore.music.ui.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.beat.MSBeatManager
import com.bi.musicstore.music.downloader.MSDownloadStateChangedEvent
import com.bi.musicstore.music.downloader.MSDownloader
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerPreparedEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import com.bi.musicstore.music.ui.MSBaseActivity
import com.bi.musicstore.music.ui.widget.MSLoadingDialog
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import com.bi.musicstore.music.ui.widget.MusicCoverLayout
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.bi.musicstore.music.utils.MyMusicCropper
import com.bi.musicstore.music.utils.NoDoubleClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ycloud.api.process.MediaListener
import io.reactivex.disposables.CompositeDisposable
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.NetworkUtils
import tv.athena.util.common.FileUtils
import tv.athena.util.toast.ToastHelper
import logging.Logger

@SuppressLint("CheckResult")
class MusicFeaturedAdapter(private val activity: MSBaseActivity, private val onMusicClipListener: OnMusicClipListener)
    : BaseQuickAdapter<MusicItem, MusicFeaturedAdapter.FeatureViewHolder>(R.layout.music_store_item_music) {

    /**
     * Cropper for the crop in progress, kept so that onDestroy or a dialog cancel can stop it; the
     * crop callbacks set it back to null when they end.
     */
    private var musicCropper: MyMusicCropper? = null
    /**
     * Holds the pending beat-config disk loads so that onDestroy can dispose them.
     */
    private val disposables = CompositeDisposable()

    init {
        // Registers the @MessageBinding handlers below; onDestroy must undo this, or events keep
        // reaching an adapter whose activity is gone.
        Sly.subscribe(this)
    }

    private var loadingDialog: MSLoadingDialog? = null

    /**
     * Created on first use and then reused for every download and crop, so its cancel listener
     * works on whichever item is tracked at that moment.
     */
    private var progressDialog: MSProgressDialog? = null
    /**
     * Set only when playback is started from the URL, so the prepared event can refresh that one
     * row's cover.
     */
    private var onlinePlayMusicItem: MusicItem? = null
    /**
     * The single download this adapter follows; events for other items are ignored.
     */
    private var downloadMusicItem: MusicItem? = null
    /**
     * 0 means nothing is pending, otherwise DOWNLOAD_BY_USE or DOWNLOAD_BY_CLIP, which decides
     * what happens when the download finishes.
     */
    private var mStartDownloadType = 0
    private var searchKeyword: String? = null


    /**
     * Resets every other non-NORMAL row to NORMAL and adds the given item, whose state is left as
     * is, to the refresh list. Example: rows A(PLAY), B(NORMAL), C(STOP) with item B give A and C
     * set to NORMAL and a list of A, C, B, so three rows are rebound. A null item only resets the
     * rest.
     */
    private fun changePlayState(item: MusicItem?) {
        val needUpdateState = arrayListOf<MusicItem>()
        for (music in data) {
            if (item != null && item.id == music.id) {
                // 当前播放项
                continue
            }

            if (music.playState != MusicStoreAPI.PlayState.NORMAL) {
                music.playState = MusicStoreAPI.PlayState.NORMAL
                needUpdateState.add(music)
            }
        }

        if (item != null) {
            needUpdateState.add(item)
        }
        notifyPlayStateChanged(needUpdateState)
    }

    @MessageBinding
    fun onMSPlayerErrorEvent(error: MSPlayerErrorEvent) {
        // Marks the failed item so its cover shows the error state before the rows are rebound.
        error.musicItem?.prepareState = MusicStoreAPI.PreparedState.ERROR

        changePlayState(error.musicItem)

        if (error.musicItem != null &&
                data.contains(error.musicItem)) {
            // The event reaches every subscribed adapter, so the toast is limited to lists that
            // hold the item and to an activity that is still alive.
            if (!activity.isFinishing && !activity.isDestroyed) {
                // 仅当前页展示提示
                ToastHelper.showResource(R.string.music_store_play_failed)
            }
        }
    }

    @MessageBinding
    fun onMSPlayerPreparedEvent(preparedEvent: MSPlayerPreparedEvent) {
        preparedEvent.musicItem?.prepareState = MusicStoreAPI.PreparedState.NORMAL
        // Clears every row's preparing flag, not just the event item's, so no other cover keeps
        // showing a preparing state.
        data.forEach {
            it.prepareState = MusicStoreAPI.PreparedState.NORMAL
        }
        // Only the row last started online is rebound, using the partial payload.
        onlinePlayMusicItem?.apply {
            notifyPrepareStateChanged(id)
        }
    }

    @MessageBinding
    fun onMSPlayerStateChangedEvent(changedEvent: MSPlayerStateChangedEvent) {
        changePlayState(changedEvent.musicItem)
    }


    @MessageBinding
    fun refreshMusicDownloadState(event: MSDownloadStateChangedEvent) {
        if (downloadMusicItem != null &&
                event.music.id == downloadMusicItem!!.id) {
            if (event.music.state == MusicStoreAPI.DownLoadState.FINISH) {
                // Copied first because resetDownloadState sets mStartDownloadType back to 0.
                val startType = mStartDownloadType
                resetDownloadState()
                when (startType) {
                    DOWNLOAD_BY_USE -> {
                        // The dialog is reopened after the reset so it can show crop progress for
                        // the use flow.
                        showDownloadDialog()
                        interceptUseMusic(event.music)
                    }
                    DOWNLOAD_BY_CLIP -> {
                        // Stops the preview before the clip editor opens.
                        if (MusicStoreAPI.PlayState.PLAY == event.music.playState) {
                            togglePlayState(event.music, false)
                        }

                        onMusicClipListener.onClipClick(event.music)

                        MSBeatManager.checkBeatConfig(event.music)
                    }
                }
            } else if (event.music.state == MusicStoreAPI.DownLoadState.ERROR) {
                resetDownloadState()
            } else if (event.music.state == MusicStoreAPI.DownLoadState.DOWNLOADING) {
                if (null != progressDialog && progressDialog!!.isShowing) {
                    // Progress is read from the tracked item, which is matched by id to the
                    // event's item.
                    progressDialog?.setProgress(downloadMusicItem!!.musicProgress)
                }
            }
        }
    }


    private fun onItemClick(item: MusicItem) {

        // A network check is needed only when starting playback with no local file; stopping never
        // needs one.
        if (item.playState != MusicStoreAPI.PlayState.PLAY &&
                !FileUtils.isFileExist(item.musicPath)) {
            if (!checkNetToast()) {
                return
            }
        }

        // Plays from the URL when the file is missing, otherwise from the local path.
        togglePlayState(item, !FileUtils.isFileExist(item.musicPath))
    }

    private fun onMusicClipClick(musicItem: MusicItem, holder: FeatureViewHolder) {
        // Both the FINISH state and an existing file are required; a finished item whose file is
        // gone gets downloaded again.
        if (MusicStoreAPI.DownLoadState.FINISH == musicItem.state
                && FileUtils.isFileExist(musicItem.musicPath)) {
            if (MusicStoreAPI.PlayState.PLAY == musicItem.playState) {
                togglePlayState(musicItem, false)
            }
            val beatConfig = MSBeatManager.getMusicBeatConfigFromCache(musicItem.id)
            // Loads from disk only when the cache misses and a path exists; success and failure
            // both go on to the clip editor, so the config is optional.
            if (beatConfig == null && !TextUtils.isEmpty(musicItem.beatConfigPath)) {
                onLoading()
                val disposable = MSBeatManager
                        .getMusicBeatConfigFromDisk(musicItem.id, musicItem.beatConfigPath)
                        .subscribe(
                                {
                                    onLoaded()
                                    onMusicClipListener.onClipClick(musicItem)
                                },
                                {
                                    Logger.errorWithThrowable(TAG, "getMusicBeatConfig ", it)
                                    onLoaded()
                                    onMusicClipListener.onClipClick(musicItem)
                                }
                        )
                disposables.add(disposable)
            } else {
                onMusicClipListener.onClipClick(musicItem)
            }
        } else {
            if (!checkNetToast()) return

            // A second tap during a download cancels the row state and returns false, so no new
            // download is started.
            if (updateDownloadState(holder, musicItem)) {
                MSDownloader.download(musicItem)

                downloadMusicItem = musicItem
                mStartDownloadType = DOWNLOAD_BY_CLIP
                showDownloadDialog()
            }
        }
    }


    /**
     * The parameter shadows the field, so the field is written through this below.
     */
    private fun onMusicActionClick(downloadMusicItem: MusicItem, holder: FeatureViewHolder) {
        if (MusicStoreAPI.DownLoadState.FINISH == downloadMusicItem.state
                && FileUtils.isFileExist(downloadMusicItem.musicPath)) {
            showDownloadDialog()
            interceptUseMusic(downloadMusicItem)
        } else {
            if (!checkNetToast()) return

            if (updateDownloadState(holder, downloadMusicItem)) {
                MSDownloader.download(downloadMusicItem)

                this.downloadMusicItem = downloadMusicItem
                mStartDownloadType = DOWNLOAD_BY_USE
                showDownloadDialog()
            }
        }
    }

    /**
     * Clears the tracked download and hides the progress dialog; it is called on finish, on error
     * and on cancel.
     */
    private fun resetDownloadState() {
        downloadMusicItem = null
        mStartDownloadType = 0

        if (null != progressDialog) {
            progressDialog?.setProgress(0)
            progressDialog?.dismiss()
        }
    }

    /**
     * Toggles the row between DOWNLOADING and NORMAL, zeroing progress on the way back, and
     * rebinds it at once. It returns true only when a download should now begin.
     */
    private fun updateDownloadState(holder: FeatureViewHolder, item: MusicItem): Boolean {
        return if (MusicStoreAPI.DownLoadState.DOWNLOADING == item.state) {
            item.state = MusicStoreAPI.DownLoadState.NORMAL
            item.musicProgress = 0
            refreshData(holder, item)
            false
        } else {
            item.state = MusicStoreAPI.DownLoadState.DOWNLOADING
            refreshData(holder, item)
            true
        }
    }

    private fun checkNetToast(): Boolean {
        val netState = NetworkUtils.isNetworkConnected(activity)
        if (!netState) {
            ToastHelper.showResource(R.string.music_store_network_unavailable)
        }
        return netState
    }


    /**
     * Flips PLAY to STOP and any other state to PLAY. The online path marks the item PREPARING and
     * keeps it for the prepared event, while local playback clears that reference.
     */
    private fun togglePlayState(onlinePlayMusicItem: MusicItem, online: Boolean) {
        if (onlinePlayMusicItem.playState == MusicStoreAPI.PlayState.PLAY) {
            onlinePlayMusicItem.playState = MusicStoreAPI.PlayState.STOP
        } else {
            onlinePlayMusicItem.playState = MusicStoreAPI.PlayState.PLAY
        }
        if (online) {
            if (onlinePlayMusicItem.playState == MusicStoreAPI.PlayState.PLAY) {
                onlinePlayMusicItem.prepareState = MusicStoreAPI.PreparedState.PREPARING
                this.onlinePlayMusicItem = onlinePlayMusicItem

                MSAudioPlayer.play(onlinePlayMusicItem.musicUrl, onlinePlayMusicItem)
            } else {
                MSAudioPlayer.stop()
            }
        } else {
            if (onlinePlayMusicItem.playState == MusicStoreAPI.PlayState.PLAY) {
                MSAudioPlayer.play(onlinePlayMusicItem.musicPath, onlinePlayMusicItem)
            } else {
                MSAudioPlayer.stop()
            }
            this.onlinePlayMusicItem = null
        }
    }

    /**
     * Must be called when the host is torn down: it unsubscribes from events, disposes beat loads
     * and stops any crop.
     */
    fun onDestroy() {
        Sly.unSubscribe(this)
        disposables.dispose()

        musicCropper?.cancel()
        musicCropper?.release()
    }


    /**
     * Full bind. The click listeners are set again on each bind so they capture the row's current
     * item.
     */
    override fun convert(holder: FeatureViewHolder,
                         musicItem: MusicItem) {

        holder.providerTv.text = activity.resources.getString(R.string.music_store_music_provider, musicItem.singer)
        holder.providerTv.visibility = if (!TextUtils.isEmpty(musicItem.singer)) View.VISIBLE else View.GONE
        if (searchKeyword.isNullOrEmpty()) {
            holder.nameTv.text = musicItem.name
        } else {
            // Highlights the search keyword inside the name when one is set.
            holder.nameTv.text = MusicStoreUtils.getHighlightText(musicItem.name, searchKeyword)
        }
        holder.musicDuration.text = MusicStoreUtils.formatTimeText((musicItem.musicDuration))
        holder.lyricIcon.visibility = if (TextUtils.isEmpty(musicItem.lyricUrl)) View.GONE else View.VISIBLE
        refreshData(holder, musicItem)

        holder.reportBtn.setOnClickListener {
            // Playback is stopped before the feedback screen opens.
            MSAudioPlayer.stop()
            val service = MSServices.bizService
            service?.gotoFeedbackActivity(activity, musicItem)
        }
        holder.clipBtn.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onMusicClipClick(musicItem, holder)
            }
        })
        holder.actionBtn.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onMusicActionClick(musicItem, holder)
            }
        })

        holder.contentView.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onItemClick(musicItem)
            }
        })
    }

    override fun convert(holder: FeatureViewHolder, item: MusicItem, payloads: List<Any>) {
        // Partial bind: with this payload only the cover state is redrawn, and any other payload
        // leaves the row unchanged.
        if (payloads.contains(PAYLOAD_PLAYPARTION) && item != null) {
            holder.coverContainer.changeState(item.imgUrl, item.prepareState, item.playState)
        }
    }

    /**
     * Shows the bottom controls for PLAY and STOP and hides them for NORMAL, then syncs the cover.
     * For the tracked downloading item it also pushes that item's progress into the dialog.
     */
    private fun refreshData(holder: FeatureViewHolder?, item: MusicItem?) {
        holder?.apply {
            if (null != item) {
                when(item.playState){
                    MusicStoreAPI.PlayState.PLAY -> {
                        bottomLayout.visibility = View.VISIBLE
                        clipBtn.visibility = View.VISIBLE
                        reportBtn.visibility = View.VISIBLE
                    }

                    MusicStoreAPI.PlayState.STOP -> {
                        bottomLayout.visibility = View.VISIBLE
                        clipBtn.visibility = View.VISIBLE
                        reportBtn.visibility = View.VISIBLE
                    }
                    MusicStoreAPI.PlayState.NORMAL -> {
                        bottomLayout.visibility = View.GONE
                        clipBtn.visibility = View.GONE
                        reportBtn.visibility = View.GONE
                    }
                }

                coverContainer.changeState(item.imgUrl, item.prepareState, item.playState)
                val id = item.id
                if (null != downloadMusicItem && id == downloadMusicItem!!.id) {
                    //try to find downloading music item
                    if (MusicStoreAPI.DownLoadState.DOWNLOADING == item.state) {
                        progressDialog?.apply {
                            setProgress(item.musicProgress)
                        }
                    }
                }
            }
        }
    }


    /**
     * 拦截使用该音乐
     */
    private fun interceptUseMusic(item: MusicItem) {
        // Without launch options, crop is on and the length defaults to 20, so the track is cut
        // from 0 for 20 seconds; a needRealClip of false or a length of 0 or less returns the full
        // track.
        val launchOption = MSServices.launchOption
        val realClip = launchOption?.needRealClip ?: true
        val clipDuration = launchOption?.clipDurationS ?: 20L
        if (realClip && clipDuration > 0) {
            startCrop(item, item.musicPath, 0, clipDuration.toInt())
        } else {
            useMusic(item)
        }
    }

    /**
     * 编辑器使用该音乐
     */
    internal fun useMusic(item: MusicItem) {
        MSBeatManager.checkBeatConfig(item)
        MSAudioPlayer.stop()
        activity.returnResult(item, 0, MSAudioPlayer.getDuration(item.musicPath!!) / 1000)
    }

    private fun showDownloadDialog() {
        // No dialog is shown over a finishing activity.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        if (null == progressDialog) {
            progressDialog = MSProgressDialog(activity).apply {
                setMessage(context.getString(R.string.music_store_loading))
                setCanceledOnTouchOutside(false)
                // The first two steps read downloadMusicItem, so they must run before
                // resetDownloadState clears it; the crop is cancelled too because the same dialog
                // tracks it.
                setOnCancelListener {
                    Logger.debug(TAG, "onCancel")
                    cancelDownloadState(downloadMusicItem)
                    MSDownloader.cancelDownload(downloadMusicItem)
                    resetDownloadState()
                    musicCropper?.cancel()
                }
            }
        }
        // Progress restarts at 0 each time, even if the dialog is already showing.
        progressDialog?.setProgress(0)
        if (progressDialog?.isShowing == false) {
            progressDialog?.show()
        }
    }

    /**
     * Only a DOWNLOADING item is reset; a null item or any other state is left alone.
     */
    private fun cancelDownloadState(item: MusicItem?) {
        if (null == item) {
            return
        }
        if (MusicStoreAPI.DownLoadState.DOWNLOADING == item.state) {
            item.state = MusicStoreAPI.DownLoadState.NORMAL
            item.musicProgress = 0
        }
    }

    internal fun hideDownloadDialog() {
        if (null != progressDialog && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Crops path from startMs (sent as whole seconds, so 0 stays 0) for durationS seconds into a
     * new output file. Each callback releases the cropper and posts its UI work with
     * runOnUiThread; on success the crop result is used.
     */
    private fun startCrop(item: MusicItem, path: String?, startMs: Int, durationS: Int) {
        val cropper = MyMusicCropper()
        musicCropper = cropper
        cropper.setMediaListener(object : MediaListener {
            override fun onExtraInfo(code: Int, message: String?) {
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                Logger.debug("MusicFeaturedAdapter", "onError() called with: errorCode = $errorCode, errorMsg = $errorMsg")

                musicCropper?.release()
                musicCropper = null
                activity.runOnUiThread {
                    hideDownloadDialog()
                    ToastHelper.showResource(R.string.music_store_clip_failed)
                }
            }

            override fun onEnd() {
                musicCropper?.release()
                musicCropper = null
                activity.runOnUiThread {
                    hideDownloadDialog()

                    useMusic(item)
                }
            }

            override fun onProgress(v: Float) {
                activity.runOnUiThread {
                    progressDialog?.apply {
                        // Fraction to percent, for example 0.42 becomes 42.
                        setProgress((v * 100).toInt())
                    }
                }
            }
        })

        val cropPath = MusicStoreUtils.getCropOutputPath()
        // Stored on the item before the crop starts, so the result points at the crop output.
        item.musicClipPath = cropPath
        cropper.startCrop(path, startMs / 1000, durationS, cropPath)
    }

    /**
     * 显示加载对话框
     */
    private fun onLoading() {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        // Any loading dialog that is showing is dismissed first, then shown again from the single
        // instance.
        loadingDialog?.dismiss()
        if (null == loadingDialog) {
            loadingDialog = MSLoadingDialog(activity).apply {
                setCanceledOnTouchOutside(false)
            }
        }
        if (loadingDialog?.isShowing == false) {
            loadingDialog?.show()
        }
    }

    /**
     * 关闭加载对话框
     */
    private fun onLoaded() {
        // Safe to call when no loading dialog exists or it is already hidden.
        if (null != loadingDialog && loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
        }
    }

    private fun notifyPlayStateChanged(needUpdateState: List<MusicItem>) {
        // Adapter positions are shifted by headerLayoutCount, so with one header, data index 0 is
        // position 1; getOrNull skips positions past the data. Matching is by id, so equal ids on
        // several rows all refresh.
        for (position in headerLayoutCount until itemCount) {
            val item = data.getOrNull(position - headerLayoutCount) ?: continue
            needUpdateState.forEach {
                if (it.id == item.id) {
                    try {
                        notifyItemChanged(position)
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Sets the prepare state back to NORMAL for rows with this id and rebinds only their cover
     * through the payload.
     */
    private fun notifyPrepareStateChanged(id: Long) {
        for (position in headerLayoutCount until itemCount) {
            val item = data[position - headerLayoutCount]
            if (item != null && item.id == id) {
                item.prepareState = MusicStoreAPI.PreparedState.NORMAL
                try {
                    notifyItemChanged(position, PAYLOAD_PLAYPARTION)
                } catch (exception: Exception) {
                    Logger.warn(TAG, "notifyPlayPrepareChange failed.")
                    exception.printStackTrace()
                }
            }
        }
    }

    /**
     * Takes effect on the next bind; this method does not refresh the rows by itself.
     */
    fun setSearchKeyWord(searchKeyword: String?) {
        this.searchKeyword = searchKeyword
    }

    companion object {
        private const val TAG = "MusicFeaturedAdapter2"

        /**
         * Payload compared in the partial convert to limit a rebind to the cover.
         */
        const val PAYLOAD_PLAYPARTION = "playprepar"
        /**
         * Values stored in mStartDownloadType; 0 is kept for no pending download.
         */
        const val DOWNLOAD_BY_USE = 1
        const val DOWNLOAD_BY_CLIP = 2
    }

    class FeatureViewHolder(view: View) : BaseViewHolder(view) {
        var coverContainer: MusicCoverLayout = view.findViewById(R.id.music_cover_container)
        var nameTv: TextView = view.findViewById(R.id.music_name)
        var providerTv: TextView = view.findViewById(R.id.providedTv)
        var actionBtn: TextView = view.findViewById(R.id.musicAction)
        var clipBtn: ImageView = view.findViewById(R.id.musicClip)
        var reportBtn: ImageView = view.findViewById(R.id.reportIv)
        var lyricIcon: TextView = view.findViewById(R.id.music_lyric)
        var bottomLayout: View = view.findViewById(R.id.musicBottom)
        var musicDuration: TextView = view.findViewById(R.id.music_time)
        /**
         * The whole row view, which gets the play/stop click.
         */
        var contentView: View = view
    }
}
