/*
 * Shows a two-column staggered feed of videos for the title and video id passed in the intent, fed
 * by the pageState LiveData of VideoListViewModel. onCreate reads the extras, builds views, wires
 * listeners, then starts the first load. Listeners use the adapter, status view, view model and
 * evaluator created in initViews, and the first load needs the id from the extras. Refresh, retry
 * and load-more all call loadVideoList, and each page result stops both spinners before updating
 * the list or status view. Item clicks open PlayVideoActivity and send a click statistic, and
 * newly visible items are sent as exposures.
 */
package com.obdelia.luluchatchannel.videolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.channel2.ChannelManager
import com.dralavo.widget.MultiStatusView
import com.obdelia.luluchatchannel.R
import com.obdelia.luluchatchannel.module.bean.VideoItem
import com.obdelia.luluchatchannel.playvideo.PlayVideoActivity
import com.obdelia.luluchatchannel.utils.VideoShowEvaluator
import com.obdelia.luluchatchannel.widget.ChannelBaseRecyclerView
import com.obdelia.luluchatchannel.widget.VideoFeedItemDecoration

class VideoListActivity : AppCompatActivity() {

    companion object {
        /**
         * Adding 0.5 before truncating rounds to the nearest pixel; e.g. 1dp at density 2.75 gives
         * 3.25, so 3.
         */
        private fun dpToPx(dp: Float, context: Context): Int {
            return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
        }

        /**
         * The extra keys must match the ones read in readIntentExtras.
         */
        fun start(context: Context, title: String, videoId: Long) {
            val starter = Intent(context, VideoListActivity::class.java)
            starter.putExtra("title", title)
            starter.putExtra("video_id", videoId)
            context.startActivity(starter)
        }
    }

    private var title: String = ""
    private var videoId: Long = 0
    private fun readIntentExtras() {
        // A missing title becomes an empty string and a missing id becomes 0.
        title = intent.getStringExtra("title") ?: ""
        videoId = intent.getLongExtra("video_id", 0)
    }

    private var statusView: MultiStatusView? = null
    private var adapter: VideoListAdapter? = null
    private var viewModel: VideoListViewModel? = null
    private var evaluator: VideoShowEvaluator? = null

    private fun initViews() {

        // Paired with decrement in onDestroy.
        VideoListViewModel.increment()

        findViewById<ImageView>(R.id.backIcon).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.titleTV).text = title

        val space = dpToPx(1f, application)
        findViewById<ChannelBaseRecyclerView>(R.id.recyclerView)
            .addItemDecoration(
                VideoFeedItemDecoration(space, 1)
            )

        // Two vertical spans, which matches the two-entry position arrays inside
        // VideoShowEvaluator.
        findViewById<ChannelBaseRecyclerView>(R.id.recyclerView)
            .layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        adapter = VideoListAdapter(this)
        findViewById<ChannelBaseRecyclerView>(R.id.recyclerView)
            .adapter = adapter

        statusView =
            LayoutInflater.from(this).inflate(R.layout.ch_multi_status_view, null) as MultiStatusView
        statusView?.let {
            it.setErrorText(R.string.ch_load_data_failed)
            it.setEmptyText(R.string.ch_empty_status)

            adapter?.setEmptyView(it)
        }

        viewModel = ViewModelProvider(
            this, AndroidViewModelFactory.getInstance(
                application
            )
        ).get(VideoListViewModel::class.java)

        // Built after the layout manager is set, because the evaluator reads it only in its
        // constructor.
        evaluator = VideoShowEvaluator(findViewById<ChannelBaseRecyclerView>(R.id.recyclerView))
    }

    private fun initData() {
        // loading
        statusView?.setStatus(1)
        // Only this first load passes videoId; refresh and retry call loadVideoList(0).
        viewModel?.loadVideoList(0, videoId)
    }

    private fun initListener() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            viewModel?.loadVideoList(0)
        }

        adapter?.let {
            // Loads the next page from nextId, falling back to 0 when the view model is null.
            it.loadMoreModule.setOnLoadMoreListener { viewModel?.loadVideoList(viewModel?.nextId ?: 0) }
        }

        // Non-null here only because initViews assigned it first.
        statusView!!.setOnClickListener {
            viewModel?.loadVideoList(0)
        }

        viewModel?.pageState?.observe(this, object : Observer<VideoListViewModel.VideoPage> {
            override fun onChanged(t: VideoListViewModel.VideoPage) {
                // Every result, success or failure, first stops the load-more and pull-to-refresh
                // indicators.
                adapter?.loadMoreModule?.loadMoreComplete()
                findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

                if (t.success) {
                    if (t.data.isNullOrEmpty()) {
                        // empty
                        statusView?.setStatus(0)
                    } else {//有数据
                        // Hands the page and its isFresh flag to the adapter.
                        adapter?.updateData(t.data!!, t.isFresh)
                    }
                    if (t.isEnd) adapter?.loadMoreModule?.loadMoreEnd()
                    // After a fresh page the evaluator forgets past ranges, so items now visible
                    // are reported again.
                    if (t.isFresh) evaluator?.resetRanges()
                } else {
                    // Load-more failure is signalled only for appended pages; the error status is
                    // shown in both cases.
                    if (!t.isFresh) adapter?.loadMoreModule?.loadMoreFail()
                    // error
                    statusView?.setStatus(2)
                }
            }
        })

        adapter?.let {
            // Reports event 0005 with the clicked item's id, or "0" when it cannot be read.
            it.setOnItemClickListener { _, view, position ->
                PlayVideoActivity.start(
                    this, adapter?.data as ArrayList<VideoItem>?,
                    viewModel?.nextId ?: 0, position,
                    view, 1008
                )

                ChannelManager.getStatisticReporter()?.report(
                    "50001",
                    "0005",
                    hashMapOf(Pair("key1", adapter?.data?.get(position)?.id?.toString() ?: "0"))
                )
            }
        }

        evaluator?.let {
            it.setListener(object : VideoShowEvaluator.PositionListener {
                override fun onPositionsChanged(positions: Set<Int>) {
                    try {
                        val ids = arrayListOf<Long>()
                        positions.forEach {
                            // Adapter positions are shifted down by one and position 0 is skipped;
                            // e.g. positions {1, 2} read data[0] and data[1]. Items without an id
                            // add 0.
                            val index = it - 1
                            if (index < 0) return@forEach
                            val item = adapter?.data?.get(index)
                            ids.add(item?.id ?: 0L)
                        }
                        // Any exception, such as an index past the end of the data, drops the
                        // whole batch without reporting.
                        evaluator?.reportExposure(ids)
                    } catch (ignored: Exception) {
                    }
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ch_video_list_activity)

        readIntentExtras()
        initViews()
        initListener()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the scroll listener, so no exposure callbacks reach the finished activity.
        VideoListViewModel.decrement()
        evaluator?.clearListener()
    }
}
