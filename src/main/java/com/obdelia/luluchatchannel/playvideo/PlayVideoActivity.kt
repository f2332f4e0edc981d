/*
 * Plays channel videos full screen in a vertical, snapping pager. The videos come from a list
 * handed over through ObjectCache, or else from one video fetched by id, with further pages loaded
 * by VideoListViewModel. A scroll listener picks the page that has settled, and playAt moves the
 * single shared player view into that page's holder and plays it. currentPosition binds the player
 * to one holder, and player callbacks and taps act on that holder. Only the list's cache key
 * travels in the intent, and the cached entry is removed only when the activity finishes.
 */
package com.obdelia.luluchatchannel.playvideo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.channel2.ChannelManager
import app.video.player.SmallVideoPlayerHelper
import app.video.player.VideoPlayerListener
import com.obdelia.luluchatchannel.R
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoItem
import com.obdelia.luluchatchannel.videolist.VideoListViewModel
import java.util.UUID

/** The channel's full-screen player: the list page's videos (or one video by id) one a page, the shown one playing. */
class PlayVideoActivity : AppCompatActivity(), PlayVideoAdapter.OnVideoActionListener, VideoPlayerListener {

    companion object {
        fun start(context: Context, vid: Long) {
            context.startActivity(Intent(context, PlayVideoActivity::class.java).putExtra("video_id", vid))
        }

        /**
         * The list goes into ObjectCache under a fresh random key, and only the key is put in the
         * intent. A copy of the list is stored, so adding or removing items in the caller's list
         * afterwards does not change it.
         */
        fun start(activity: Activity, list: ArrayList<VideoItem>?, nextId: Int, position: Int, view: View?, requestCode: Int) {
            val key = UUID.randomUUID().toString()
            ObjectCache.put(key, list?.let { ArrayList(it) })
            val intent = Intent(activity, PlayVideoActivity::class.java)
                .putExtra("list_key", key).putExtra("next_id", nextId).putExtra("position", position)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    val playerHelper = SmallVideoPlayerHelper()
    private lateinit var adapter: PlayVideoAdapter
    private lateinit var viewModel: VideoListViewModel
    private lateinit var recyclerView: RecyclerView
    private var listKey: String? = null
    /**
     * Adapter position of the page that holds the player; it stays -1 until the first playAt
     * succeeds.
     */
    var currentPosition = -1
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // The channel theme is set before super.onCreate so that it applies to the views created
        // afterwards.
        ChannelManager.getChannelOption()?.let { setTheme(it.activityThemeStyle) }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ch_play_video_activity)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        adapter = PlayVideoAdapter(this)
        adapter.setActionListener(this)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                // Acts only once scrolling has settled. For example, with 10 items, settling on
                // position 9 while nextId is 3 plays page 9 and loads page 3.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                val position = (view.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                if (position >= 0) playAt(position)
                if (position == adapter.data.size - 1 && viewModel.nextId >= 0) viewModel.loadVideoList(viewModel.nextId)
            }
        })
        playerHelper.initVideoPlayer(this, this)

        // The scroll listener above reads viewModel only on later scrolls, which happen after this
        // assignment.
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
            .get(VideoListViewModel::class.java)
        viewModel.nextId = intent.getIntExtra("next_id", 0)
        viewModel.videoData.observe(this) { bean -> bean?.let { show(listOf(VideoItem.fromBean(it)), 0) } }
        viewModel.pageState.observe(this) { page ->
            if (page.success && !page.data.isNullOrEmpty()) {
                // The first page that arrives starts playback at position 0; later pages are
                // appended.
                if (adapter.data.isEmpty()) show(page.data!!, 0) else adapter.addData(page.data!!)
            }
        }
        listKey = intent.getStringExtra("list_key")
        @Suppress("UNCHECKED_CAST")
        val list = listKey?.let { ObjectCache.get(it) } as List<VideoItem>?
        if (list.isNullOrEmpty()) {
            // With no handed-over list, only the video id is fetched, and the video is shown
            // through videoData.
            viewModel.loadVideo(intent.getLongExtra("video_id", 0))
        } else {
            // The start position is clamped to the list, so 12 in a 5-item list becomes 4.
            show(list, intent.getIntExtra("position", 0).coerceIn(0, list.size - 1))
        }
    }

    private fun show(list: List<VideoItem>, position: Int) {
        adapter.setNewInstance(ArrayList(list))
        recyclerView.scrollToPosition(position)
        // Posted because the holder exists only after the next layout, and playAt gives up while
        // holderAt returns null.
        recyclerView.post { playAt(position) }
    }

    private fun holderAt(position: Int) = recyclerView.findViewHolderForAdapterPosition(position) as? PlayVideoAdapter.VideoHolder

    /** Moves the player's view into the page at position and plays its video. */
    fun playAt(position: Int) {
        // A repeated settle on the page that is already playing does nothing.
        if (position == currentPosition && playerHelper.isPlaying()) return
        // Returns before currentPosition changes, so a later call can retry once the page is
        // bound.
        val holder = holderAt(position) ?: return
        // The previous page is reset before the player view moves away from it.
        holderAt(currentPosition)?.resetItem()
        currentPosition = position
        val item = adapter.getItem(position)
        playerHelper.addPlayerView(holder.textureLay)
        holder.showLoading()
        playerHelper.switchAndPlay(item, playerHelper.playerView, this)
    }

    override fun onVideoChanged(bean: VideoBean?) {
        holderAt(currentPosition)?.let {
            it.playVideo()
            // The holder shows the first frame if the switch left the player playing, and
            // otherwise shows its error state.
            if (playerHelper.isPlaying()) it.playFirstFrameShow() else it.playError()
        }
    }

    override fun onPositionChanged(timeMs: Long) {}

    override fun onPlayClick(textureView: View) {
        val holder = holderAt(currentPosition) ?: return
        when {
            // A holder in its retry state replays the video; otherwise the tap toggles between
            // pause and play and shows or hides the pause icon.
            holder.isNeedRetry() -> playerHelper.replay()
            playerHelper.isPlaying() -> {
                playerHelper.pausePlayer()
                holder.showPauseVisible(true)
            }
            else -> {
                holder.showPauseVisible(false)
                playerHelper.resumePlayer()
            }
        }
    }

    /** The bottom buttons and the call button lead to the channel's app through its store link. */
    override fun onItemClick(roorView: View, videoItem: VideoItem?) {
        val link = ChannelManager.getChannelOption()?.gpDeepLink ?: return
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (ignored: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        playerHelper.pausePlayer()
    }

    override fun onResume() {
        super.onResume()
        // Resumes only after a page has played, and only when its holder does not report stopping.
        if (currentPosition >= 0 && holderAt(currentPosition)?.isStopping() != true) playerHelper.resumePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        playerHelper.detachPlayer()
        // The cached list is dropped only on finish, so a recreated activity can read it again
        // under the same key from its intent.
        if (isFinishing) listKey?.let { ObjectCache.remove(it) }
    }
}
