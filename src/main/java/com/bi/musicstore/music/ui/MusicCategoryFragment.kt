/*
 * Shows a paged music list for the one category passed in the fragment arguments, with
 * pull-to-refresh and load-more driven by a SmartRefreshLayout. Both refresh and load-more ask the
 * view model for a page by category id and cursor, and route each observed status through onFetch.
 * On success the adapter's list is replaced or appended depending on isLoadMore, and the next
 * cursor is stored; results for another category id are dropped. A status panel shows the empty or
 * error state, and its button forces a refresh past the three-second throttle. Tapping a clip that
 * has a path opens one clip dialog, and a confirmed clip is handed to the host activity.
 */
package com.bi.musicstore.music.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import logging.Logger.debug
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.bi.musicstore.music.ui.adapter.OnMusicClipListener
import com.bi.musicstore.music.ui.vm.MusicStoreViewModel
import com.bi.musicstore.music.utils.MSLoadStatus
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import tv.athena.util.toast.ToastHelper
import java.security.InvalidParameterException

class MusicCategoryFragment : MSBaseFragment() {

    private val mViewModel by viewModels<MusicStoreViewModel>()
    /**
     * Copied from the category in onCreate, then compared with each result's categoryId so that
     * responses for other categories are ignored.
     */
    private var categoryId = 0
    private var mAdapter: MusicFeaturedAdapter? = null
    private var mCategory: MusicCategory? = null
    /**
     * Cursor for the next page. Null asks for the first page; refreshData resets it and each
     * successful result replaces it.
     */
    private var nextCursor: Long? = null
    /**
     * Time of the last accepted refresh. A value of 0 means none yet, so the next refresh always
     * passes the throttle.
     */
    private var lastRefreshTime: Long = 0L
    /**
     * Chooses between replacing the list and appending to it on success. loadMoreData sets it to
     * true and refreshData sets it to false.
     */
    private var isLoadMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments is null the block is skipped and categoryId stays 0. If arguments exist but
        // hold no category, InvalidParameterException is thrown.
        arguments?.run {
            mCategory = getParcelable(EXTRA_CATEGORY)
            mCategory?.let {
                categoryId = it.id
            } ?: throw InvalidParameterException("category is null.")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.music_store_fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter and RecyclerView must be set up before initData's autoRefresh starts a fetch
        // whose results fill the adapter.
        initViews()
        initListeners()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.onDestroy()
    }

    private fun initListeners() {
        requireView().findViewById<ImageView>(R.id.statusBtn)?.setOnClickListener {
            hideStatus()
            // Clearing the timestamp lets this retry through even if the last refresh was under 3
            // seconds ago.
            lastRefreshTime = 0L
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
        }
        requireView().findViewById<ImageView>(R.id.titleBarLeftBtn)?.setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setOnLoadMoreListener {
            loadMoreData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setOnRefreshListener {
            // Ignore refreshes requested within 3 seconds of the previous one
            if (System.currentTimeMillis() - lastRefreshTime < 3000) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                return@setOnRefreshListener
            }
            // Only accepted refreshes move the timestamp, so ignored pulls don't extend the
            // window. For example, refreshes at 0 ms and 2,500 ms give one fetch, and a third pull
            // at 3,100 ms fetches again.
            lastRefreshTime = System.currentTimeMillis()
            refreshData()
        }
    }

    private fun hideStatus() {
        requireView().findViewById<FrameLayout>(R.id.statusLayout)?.isVisible = false
    }

    private fun initData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
    }

    private fun initViews() {
        // The host activity must be an MSBaseActivity, or this cast throws.
        mAdapter = MusicFeaturedAdapter(activity as MSBaseActivity, object : OnMusicClipListener {
            override fun onClipClick(item: MusicItem) {
                onMusicClip(item)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.run {
            layoutManager = LinearLayoutManager(this@MusicCategoryFragment.context, RecyclerView.VERTICAL, false)
            adapter = mAdapter
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.run {
            setEnableAutoLoadMore(true)
            setEnableRefresh(true)
        }
    }

    private fun loadMoreData() {
        isLoadMore = true
        // Each call attaches a new observer to whatever fetchMusicList returns, tied to the view's
        // lifecycle.
        mViewModel.fetchMusicList(categoryId, nextCursor).observe(viewLifecycleOwner, Observer { onFetch(it) })
    }

    private fun onFetch(it: MSLoadStatus<MusicListData>) {
        // Status 0 is a successful load, status 2 a failed one
        when (it.status) {
            0 -> onFetchMusicListSuccess(it.data)
            2 -> onFetchMusicListError(it.data?.categoryId, it.message)
        }
    }

    private fun onFetchMusicListError(catId: Int?, message: String?) {
        debug(TAG, "onFetchMusicListError() called with: catId = $catId, message = $message")
        // An error carrying no category id, such as one with null data, is dropped without
        // touching the UI.
        catId ?: return
        if (categoryId != catId) {
            return
        }
        message?.apply { ToastHelper.showMessage(this) }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
        val data = mAdapter?.data
        // If items are already shown, only the load-more spinner stops and the list stays.
        // Otherwise load-more is closed and the error panel with its retry button appears.
        if (!data.isNullOrEmpty()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
            return
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()
        showLoadDataError()
    }

    private fun onFetchMusicListSuccess(it: MusicListData?) {
        it ?: return
        if (categoryId != it.categoryId) {
            return
        }
        hideStatus()
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
        // A final page blocks further load-more; any other page re-enables it, since an earlier
        // error may have closed it.
        if (it.isEnd) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableLoadMore(true)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore(true)
        }

        nextCursor = it.nextCursor
        if (!isLoadMore) {
            mAdapter?.setList(it.dataList)
        } else {
            // An empty or null page during load-more leaves the current list unchanged.
            it.dataList?.takeIf { list -> list.isNotEmpty() }?.let { list -> mAdapter?.addData(list) }
        }

        val data = mAdapter?.data
        // The empty state is shown only when the list ends up empty, for example after a refresh
        // returns no items.
        if (data != null && data.isEmpty()) {
            showEmptyView()
        }
    }


    /**
     * Listener passed to the clip dialog. A finished clip is forwarded with its start time and
     * duration to the host activity's returnResult, and closing does nothing.
     */
    private val mOnMusicActionListener = object: OnMusicActionListener {
        override fun onMusicActionDone(
            item: MusicItem,
            startTime: Int,
            clipDurationS: Int
        ) {
            (activity as MSBaseActivity?)?.returnResult(
                item,
                startTime,
                clipDurationS
            )
        }

        override fun onMusicActionClose(item: MusicItem, clipDurationS: Int) {
        }
    }

    private fun onMusicClip(item: MusicItem) {
        // Drops rapid repeated taps.
        if (MusicStoreUtils.isFastClick()) {
            return
        }
        val musicPath = item.musicPath
        if (!musicPath.isNullOrEmpty()) {
            val fragment =
                childFragmentManager.findFragmentByTag("MusicClipComponent")
            // The tag lookup keeps a second clip dialog from opening while one is already
            // attached.
            if (fragment == null) {
                // Clip length falls back to 20 when there is no launch option or it gives no
                // duration.
                MusicClipComponent.newInstance(
                    item,
                    MSServices.launchOption?.clipDurationS ?: 20L,
                    mOnMusicActionListener
                ).show(childFragmentManager, "MusicClipComponent")
            }
        }
    }

    private fun refreshData() {
        isLoadMore = false
        nextCursor = null
        // Playback stops before the list is replaced by the first page.
        MSAudioPlayer.stop()
        mViewModel.fetchMusicList(categoryId, nextCursor).observe(viewLifecycleOwner, Observer {
            onFetch(it)
        })
    }

    /**
     * Reveals the status panel with the icon hidden and the no-data text. hideStatus hides it
     * again on success or on retry.
     */
    private fun showEmptyView() {
        // Skips UI work when the fragment is no longer attached.
        if (!isAdded) return
        requireView().findViewById<FrameLayout>(R.id.statusLayout)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.statusIv)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.statusTv)?.setText(R.string.music_store_search_no_data)
        requireView().findViewById<ImageView>(R.id.statusIv)?.setImageResource(R.drawable.music_store_img_empty)
    }

    /**
     * Unlike the empty state, the error state shows the network icon with the retry text.
     */
    private fun showLoadDataError() {
        if (!isAdded) return
        requireView().findViewById<FrameLayout>(R.id.statusLayout)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.statusIv)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.statusTv)?.setText(R.string.music_store_load_fail_and_retry)
        requireView().findViewById<ImageView>(R.id.statusIv)?.setImageResource(R.drawable.music_store_network)
    }


    companion object {

        private const val EXTRA_CATEGORY = "musicstoretypefragment_extra_category"

        var TAG: String = "MusicCategoryFragment"

        /**
         * A null category is accepted here, but onCreate then throws InvalidParameterException.
         */
        fun newInstance(category: MusicCategory?): MusicCategoryFragment {
            return MusicCategoryFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_CATEGORY, category)
                }
            }
        }
    }

}
