/*
 * A RecyclerView adapter for the background-music list on the edit screen. Each row is bound to a
 * MusicInfo, and the current selection is tracked through the shared MusicEditViewModel
 * (currentPosition and currentMusicAtPosition). A click goes through onItemClick and then
 * handleMusicClick. Depending on the item's numeric state and on whether the view model returns a
 * MusicItem, the click either notifies itemSelectListener, starts a download, or opens the clip
 * screen. Download results arrive later as bus events in refreshMusicDownloadState, which only
 * receives them while the adapter is subscribed to Sly.
 */
package com.bi.minivideo.main.camera.edit.music

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bi.baseapi.service.image.IImageService
import com.bi.basesdk.util.StatisticClass
import com.bi.baseui.dialog.LoadingDialog
import com.bi.baseui.dialog.ProgressLoadingDialog
import com.bi.baseui.utils.ToastUtils
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.edit.MusicEditFragment
import com.bi.minivideo.main.camera.edit.viewmodel.MusicEditViewModel
import com.bi.minivideo.main.camera.record.game.http.DefaultDavinciService
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.downloader.MSDownloadStateChangedEvent
import com.bi.musicstore.music.downloader.MSDownloader
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerPreparedEvent
import com.bi.musicstorewrapper.MusicInfo
import com.yy.mobile.ui.widget.MarqueeTextView
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.valid.BlankUtil
import log.errorWithThrowable
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

/**
 * @Description 音乐编辑列表适配器
 * */
class MusicAdapter(val fragment: Fragment, val musicViewModel: MusicEditViewModel) : RecyclerView.Adapter<MusicAdapter.ViewHolder>() {

    /**
     * Must be assigned before the first click on the empty entry or on an item in state 0, because
     * those paths call it unconditionally.
     */
    lateinit var itemSelectListener: ItemSelectListener

    /**
     * Rows index directly into this list; updateMusicList replaces its whole contents.
     */
    val musicList: ArrayList<MusicInfo> = ArrayList()

    /**
     * Time of the last click that actually ran handleMusicClick; onItemClick uses it for a 500 ms
     * debounce.
     */
    private var lastClickTime = 0L

    /**
     * These two values tell refreshMusicDownloadState what to do once a download finishes;
     * downloadTarget holds one of them and starts at 0, which matches neither.
     */
    private val targetEdit = 1
    private val targetClip = 2
    private var loadingDialog: LoadingDialog? = null
    private var downloadTarget = 0
    private var progressDialog: ProgressLoadingDialog? = null
    /**
     * Only download events whose id equals this item's id are handled; resetDownloadState clears
     * it.
     */
    private var downloadingItem: MusicItem? = null

    interface ItemSelectListener {
        fun onItemSelected(musicInfo: MusicInfo)
    }

    /**
     * Looks up the row's child views once, when the holder is created, so rebinding does no
     * findViewById calls.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val nameText: MarqueeTextView = itemView.findViewById(R.id.music_name)
        val imageView: ImageView = itemView.findViewById(R.id.music_image)
        val clipLayout: View = itemView.findViewById(R.id.music_clip_layout)
        val clipButton: ImageView = itemView.findViewById(R.id.music_clip)
        val prepareProgress: ProgressBar = itemView.findViewById(R.id.music_prepare)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view  = LayoutInflater.from(parent.context).inflate(R.layout.edit_music_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return musicList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val musicInfo = musicList[position]
        holder.nameText.text = musicInfo.name
        // The lambda captures the position at bind time, so the row must be rebound whenever
        // positions shift.
        holder.itemView.setOnClickListener {
            onItemClick(musicInfo, position, it);
        }

        updateItemView(position, musicInfo, holder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        MLog.info(TAG, "onAttachedToRecyclerView")
        super.onAttachedToRecyclerView(recyclerView)
        // Subscribing here means the @MessageBinding handlers receive bus events only while the
        // adapter is attached; the detach callback and onDestroy both unsubscribe.
        Sly.subscribe(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        MLog.info(TAG, "onDetachedFromRecyclerView")
        super.onDetachedFromRecyclerView(recyclerView)
        Sly.unSubscribe(this)
    }

    private fun onItemClick(musicInfo: MusicInfo, position: Int, view: View) {
        //取消原先的选中项，恢复未选中state
        musicViewModel.currentMusicAtPosition?.run {
            // Clicking the item that is already selected skips this reset, so its state survives
            // and it moves on, for example from state 2 to opening the clip screen.
            this.takeIf { it != musicInfo }?.apply {
                this.state = 0
                this.position = position
                this.selected = false
                // The old row is refreshed only when the stored selection belongs to the tab now
                // shown, because a position from another tab's list does not index this musicList.
                if (musicViewModel.currentPosition.tabId == musicViewModel.currentTabId) {
                    notifyItemChangedSafely(musicViewModel.currentPosition.position)
                }
            }
        }

        //设置选中
        musicViewModel.currentPosition.tabId = musicViewModel.currentTabId
        musicViewModel.currentPosition.position = position
        musicInfo.selected = true
        // Selection still changes on every click, but the action is throttled. For example, a
        // click at t=1000 is handled, one at t=1300 only reselects and leaves lastClickTime at
        // 1000, and one at t=1600 is handled again.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            handleMusicClick(musicInfo)
            lastClickTime = System.currentTimeMillis()
        }
    }

    private fun handleMusicClick(musicInfo: MusicInfo) {
        // The view model's empty entry needs no download or paths: it is marked state 1 and
        // reported straight away.
        val empty = musicInfo == musicViewModel.emptyMusic
        if (empty) {
            musicInfo.state = 1
            itemSelectListener.onItemSelected(musicInfo)
            if (musicViewModel.currentPosition.tabId == musicViewModel.currentTabId) {
                notifyItemChangedSafely(musicViewModel.currentPosition.position)
            }
            return
        }
        val musicItem: MusicItem? = musicViewModel.getMusicItem(musicInfo.id, musicInfo.isLocalMusic)

        // Items in state 1 or state 3 match no branch, so clicking them changes only the
        // selection.
        when (musicInfo.state) {


            0 -> {
                // With no MusicItem and no network, the item is set to state 2 and playback stops,
                // without notifying the listener; a later click in state 2 then tries to download.
                if (musicItem == null) {
                    if (!checkNetToast()) {
                        musicInfo.state = 2
                        MSAudioPlayer.stop()
                    } else {
                        musicInfo.state = 1
                        itemSelectListener.onItemSelected(musicInfo)
                    }
                } else {
                    // A MusicItem from the view model supplies local paths, so the item goes
                    // directly to state 2 and is reported with those paths filled in.
                    applyMusicPaths(musicInfo, musicItem)
                    musicInfo.state = 2
                    itemSelectListener.onItemSelected(musicInfo)
                }
                if (musicViewModel.currentPosition.tabId == musicViewModel.currentTabId) {
                    notifyItemChangedSafely(musicViewModel.currentPosition.position)
                }
            }
            2 -> {
                if (musicItem == null) {
                    // Starts a download whose completion opens the clip screen; state 3 keeps
                    // further clicks from doing anything until the download event resets the
                    // state.
                    startDownload(musicInfo, targetClip)
                    musicInfo.state = 3
                } else {
                    showClipFragment(musicItem, musicInfo.musicStartTime)
                }
                if (musicViewModel.currentPosition.tabId == musicViewModel.currentTabId) {
                    notifyItemChangedSafely(musicViewModel.currentPosition.position)
                }
            }

        }
    }

    private fun applyMusicPaths(musicInfo: MusicInfo, musicItem: MusicItem) {
        musicInfo.beatConfigPath = musicItem.beatConfigPath
        musicInfo.musicPath = musicItem.musicPath
    }

    /**
     * The parameter is named like the field but receives whichever target the caller passes. The
     * item and the target are stored after the download starts, and the event handler reads both.
     */
    fun startDownload(musicInfo: MusicInfo, targetClip: Int) {
        val musicItem = DefaultDavinciService.getInstance().toMusicItem(musicInfo)
        MSDownloader.download(musicItem)
        showDownloadDialog()
        downloadingItem = musicItem
        downloadTarget = targetClip
    }

    private fun updateItemView(i: Int, musicInfo: MusicInfo, holder: ViewHolder) {
        // The empty entry always shows a fixed icon instead of a loaded image.
        if (musicInfo == musicViewModel.emptyMusic) {
            holder?.run {
                imageView.setImageResource(R.drawable.musicpanel_none)

            }
        } else {
            val imgUrl = musicList[i].imgUrl
            if (imgUrl != null) {
                // The placeholder is used when the image service is missing or when
                // universalLoadUrl returns null.
                Axis.getService(IImageService::class.java)?.run {
                    this.universalLoadUrl(imgUrl, holder.imageView, R.drawable.img_no_musicpic, -1)?.run {
                    }?: holder.imageView.setImageResource(R.drawable.img_no_musicpic)
                } ?: holder.imageView.setImageResource(R.drawable.img_no_musicpic)
            } else {
                holder.imageView.setImageResource(R.drawable.img_no_musicpic)
            }
        }
        //只有选中项显示
        if (musicInfo.selected) {
            // Binding a selected row writes its position back to the view model, which keeps
            // currentPosition correct after the list is refreshed.
            musicViewModel.currentPosition.position = i
            musicViewModel.currentPosition.tabId = musicViewModel.currentTabId
            when {
                musicInfo == musicViewModel.emptyMusic -> {
                    holder.prepareProgress.visibility = View.INVISIBLE
                    holder.clipLayout.visibility = View.VISIBLE
                    holder.clipButton.visibility = View.INVISIBLE
                }
                else -> {
                    holder.clipLayout.visibility = View.VISIBLE
                    holder.clipButton.visibility = View.VISIBLE
                    // State 1 shows an indeterminate spinner in place of the clip button, state 2
                    // shows the clip button, and state 3 hides the spinner while the clip button
                    // stays visible.
                    when (musicInfo.state){
                        1 -> {
                            holder.clipButton.visibility = View.INVISIBLE
                            holder.prepareProgress.visibility = View.VISIBLE
                            holder.prepareProgress.isIndeterminate = false
                            holder.prepareProgress.isIndeterminate = true
                        }
                        2 -> {
                            holder.prepareProgress.visibility = View.INVISIBLE
                            holder.clipButton.visibility = View.VISIBLE
                        }
                        3 -> {
                            holder.prepareProgress.visibility = View.INVISIBLE
                        }
                    }
                }
            }
            holder.nameText.setMarquee(true)
            holder.nameText.requestFocus()
        } else {
            holder.prepareProgress.visibility = View.INVISIBLE
            // Any row bound while unselected is reset to state 0, so an item that loses selection
            // falls back to the start of the click flow.
            musicInfo.state = 0
            holder.clipLayout.visibility = View.INVISIBLE
            holder.nameText.setMarquee(false)
            holder.nameText.clearFocus()
        }
    }

    /**
     * A position at or past the list size is logged instead of notified, and any throwable raised
     * by notifying is caught and logged rather than propagated.
     */
    private fun notifyItemChangedSafely(i: Int) {
        try {
            if (i < musicList.size) {
                notifyItemChanged(i)
            } else {
                MLog.error(TAG, "Can not notifyItemChanged for position %s musicList size %s", i, musicList.size)
            }
        } catch (e: Throwable) {
            errorWithThrowable(TAG, "NotifyItemChanged Error", e)
        }
    }

    /**
     * 更新配乐列表
     */
    fun updateMusicList(list: List<MusicInfo>?) {
        // A null list leaves the adapter empty rather than keeping the old rows.
        musicList.clear()
        list?.also {
            musicList.addAll(it)
        }
        notifyDataSetChanged()
    }

    /**
     * 配乐缓冲
     */
    @MessageBinding
    fun onMusicPrepareState(busEventArgs: MSPlayerPreparedEvent) {

    }

    /**
     * 配乐下载状态变化
     */
    @MessageBinding
    fun refreshMusicDownloadState(busEventArgs: MSDownloadStateChangedEvent) {
        // Events for any music other than the tracked download are ignored.
        if (downloadingItem != null && busEventArgs.music.id == downloadingItem!!.id) {
            when {
                // 配乐下载成功
                busEventArgs.music.state == MusicStoreAPI.DownLoadState.FINISH -> {
                    // The fragment is cast to MusicEditFragment here, so the adapter must be
                    // created with that fragment for either target to work.
                    if (downloadTarget == targetEdit) {
                        (fragment as MusicEditFragment).applyMusic(busEventArgs.music, 0)
                    } else if (downloadTarget == targetClip) {
                        showClipFragment(busEventArgs.music, 0)
                    }
                    // The selected item is updated only if it is still the one that was
                    // downloaded; when nothing is selected, -1 is used as the comparison value.
                    if (busEventArgs.music.id
                            == ((musicViewModel.currentMusicAtPosition?.id) ?: -1)) {
                        musicViewModel.currentMusicAtPosition?.run {
                            this.state = 2
                            this.musicPath = busEventArgs.music.musicPath
                        }

                    }
                    resetDownloadState()
                }
                (busEventArgs.music.state == MusicStoreAPI.DownLoadState.ERROR) -> {

                    // 任务下载失败
                    if (busEventArgs.music.id
                            == ((musicViewModel.currentMusicAtPosition?.id) ?: -1)) {
                        musicViewModel.currentMusicAtPosition?.run {
                            // Setting state 2 on failure means the next click finds no MusicItem
                            // and starts the download again.
                            this.state = 2
                        }
                    }
                    resetDownloadState()
                }
                busEventArgs.music.state == MusicStoreAPI.DownLoadState.DOWNLOADING -> {
                    // 任务正在下载
                    if (progressDialog != null && progressDialog!!.isAdded) {
                        MLog.debug(TAG, "info.musicProgress = " + downloadingItem!!.musicProgress)
                        // The progress is read from the tracked item, not from the event, and
                        // divided by 100; for example, a value of 45 becomes 0.45.
                        progressDialog?.setProgress(downloadingItem!!.musicProgress / 100f)
                        progressDialog?.setText(fragment.getString(R.string.loading))
                    }
                }
            }
        }
    }

    /**
     * After this, later events for the same download are ignored. The dialog is reset and hidden
     * only if it is currently added.
     */
    fun resetDownloadState() {
        downloadingItem = null
        if (progressDialog != null && progressDialog!!.isAdded) {
            MLog.info(TAG, "resetDownloadState")
            progressDialog!!.setProgress(0f)
            progressDialog!!.hide()
        }
    }

    fun showDownloadDialog() {
        // The dialog is built lazily on first use and reused after that; because it is not
        // cancelable, it stays on screen until resetDownloadState hides it.
        if (progressDialog == null) {
            progressDialog = ProgressLoadingDialog.Builder()
                    .text(fragment.getString(R.string.loading))
                    .cancelable(false).build()
            progressDialog?.setDialogListener(object : ProgressLoadingDialog.DialogListener {
                override fun onCancel() {
                    MLog.debug(TAG, "onCancel")
                }

                override fun onDismiss() {
                    MLog.debug(TAG, "onDismiss")
                    progressDialog!!.setProgress(0f)
                }
            })
        }

        progressDialog?.show(fragment, "MusicEditFragment_download")
    }

    private fun showClipFragment(musicStoreInfo: MusicItem, startMusicTime: Int) {
        MSAudioPlayer.stop()
        // Stops playback first. A beat config is loaded only when none is cached for this id and a
        // non-blank path exists. The clip screen opens whether that load succeeds or fails.
        if (DefaultDavinciService.getInstance().getBeatConfig(musicStoreInfo.id) == null && !BlankUtil.isBlank(musicStoreInfo.beatConfigPath)) {
            onLoading()
            DefaultDavinciService.getInstance().loadBeatConfig(musicStoreInfo.id, musicStoreInfo.beatConfigPath)
                    .subscribe({ onLoaded(); (fragment as MusicEditFragment).showMusicClip(musicStoreInfo, startMusicTime) },
                            { MLog.error(TAG, "getMusicBeatConfig ", it); onLoaded(); (fragment as MusicEditFragment).showMusicClip(musicStoreInfo, startMusicTime) })
        } else {
            (fragment as MusicEditFragment).showMusicClip(musicStoreInfo, startMusicTime)
        }
    }

    fun onLoading() {
        // Any dialog that is already showing is dismissed first, so repeated calls leave a single
        // dialog on screen.
        loadingDialog?.dismiss()

        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.Builder()
                    .canceledOnTouchOutside(false)
                    .showFullScreen(true)
                    .build()
        }
        loadingDialog?.showDialog(fragment)
    }

    @Synchronized
    fun onLoaded() {
        loadingDialog?.run {
            // Dismisses only when the dialog is added, which makes extra calls harmless.
            if (this.isAdded) {
                this.dismiss()
            }
        }
    }

    /**
     * 检测并轻提示当前网络不可用
     */
    fun checkNetToast(): Boolean {
        // Returns whether the network is available, and also shows a toast when it is not.
        val networkAvailable = StatisticClass.isNetworkAvailable()
        if (!networkAvailable) {
            ToastUtils.showToast(fragment.getString(R.string.str_network_not_capable))
        }
        return networkAvailable
    }

    fun onDestroy() {
        // Unsubscribes from Sly for hosts that are destroyed without detaching the adapter from
        // its RecyclerView first.
        Sly.unSubscribe(this)
        MLog.info(TAG, "onDestroy")
    }

    companion object {

        private const val TAG = "MusicAdapter"
    }
}
