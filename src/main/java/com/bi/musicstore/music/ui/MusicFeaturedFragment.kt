/*
 * Shows one category's music list under a header of categories, with pull-to-refresh and load-more
 * from a SmartRefreshLayout. onCreate reads the category id. onViewCreated builds the header and
 * adapter, wires the listeners and starts an automatic refresh. A refresh calls refreshData and a
 * load-more calls loadMoreData; both observe view-model LiveData and route the result through
 * onFetch to the success or error handler. nextCursor and isLoadMore are the state these paths
 * share: refresh resets both, load-more sets isLoadMore, and success stores the next cursor.
 * Tapping an item opens a clip dialog, and tapping a header category opens a category activity
 * whose OK result finishes the host activity.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.bi.musicstore.music.ui.adapter.OnMusicClipListener
import com.bi.musicstore.music.ui.vm.MusicStoreViewModel
import com.bi.musicstore.music.ui.widget.MusicCategoryHeaderLayout
import com.bi.musicstore.music.utils.MSLoadStatus
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import app.log2.debug
import tv.athena.util.toast.ToastHelper

class MusicFeaturedFragment : MSBaseFragment() {

    companion object {
        private const val TAG = "MusicFeaturedFragment"
        private const val KEY_MUSIC_CATEGORY = "key_music_category"
        /**
         * Passed when starting MusicCategoryActivity; onActivityResult acts only on results
         * carrying this code.
         */
        private const val REQUEST_CODE_CATEGORY = 4682

        /**
         * The category may be null; onCreate then leaves categoryId at 0.
         */
        fun newInstance(category: MusicCategory?): MusicFeaturedFragment {
            val fragment = MusicFeaturedFragment()

            val bundle = Bundle()
            bundle.putParcelable(KEY_MUSIC_CATEGORY, category)
            fragment.arguments = bundle

            return fragment
        }
    }

    private var mViewModel: MusicStoreViewModel? = null
    private var mAdapter: MusicFeaturedAdapter? = null
    private var headerLayout: MusicCategoryHeaderLayout? = null
    /**
     * A null cursor asks for the first page. Each successful response replaces it, and refreshData
     * resets it to null.
     */
    private var nextCursor: Long? = null
    /**
     * Set true by loadMoreData and false by refreshData. onFetchMusicListSuccess reads it to
     * choose between replacing and appending the list.
     */
    private var isLoadMore = false
    /**
     * Time in milliseconds of the last refresh that was let through. 0 lets the next refresh pass
     * the 3 second gate.
     */
    private var lastRefreshTime = 0L
    /**
     * Starts true, becomes false in onCreateView and true again in onDestroyView, so it is false
     * only while a view exists.
     */
    private var isDestroyView = true
    private var categoryId: Int = 0

    /**
     * Checked before each observe call, because viewLifecycleOwner throws when the fragment has no
     * view.
     */
    private val hadDestroyView: Boolean
        get() = isDetached || isDestroyView

    /**
     * Given to the clip dialog. A finished clip goes to the host activity's returnResult, and
     * closing does nothing.
     */
    private val mOnMusicActionListener = object : OnMusicActionListener {
        override fun onMusicActionDone(data: MusicItem, startTime: Int, clipDurationS: Int) {
            (activity as MSBaseActivity?)?.returnResult(data, startTime, clipDurationS)
        }

        override fun onMusicActionClose(data: MusicItem, clipDurationS: Int) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            val category: MusicCategory? = it.getParcelable(KEY_MUSIC_CATEGORY)
            // With no arguments or no category, categoryId stays 0.
            categoryId = category?.id ?: 0
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isDestroyView = false
        return inflater.inflate(R.layout.music_store_fragment_featured, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to this fragment, not shared with the activity.
        mViewModel = ViewModelProvider(this).get(MusicStoreViewModel::class.java)

        initViews()

        initListeners()

        // Runs last so the refresh it starts finds the adapter, header and listeners already in
        // place.
        initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // An OK result from the category screen is passed on unchanged as this activity's result,
        // and the activity finishes.
        if (requestCode == REQUEST_CODE_CATEGORY) {
            if (resultCode == Activity.RESULT_OK) {
                activity?.run {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
    }

    override fun onDestroyView() {
        isDestroyView = true
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is released when the fragment is destroyed, not when only its view is.
        mAdapter?.onDestroy()

    }

    /**
     *  隐藏加载失败布局
     */
    private fun hideStatus() {
        val loadLayout = requireView().findViewById<FrameLayout>(R.id.statusLayout)
        loadLayout?.isVisible = false
    }

    private fun initData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
    }

    private fun initListeners() {
        requireView().findViewById<ImageView>(R.id.statusBtn)?.setOnClickListener {
            // 隐藏状态布局
            hideStatus()
            // 刷新
            lastRefreshTime = 0L
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setOnLoadMoreListener {
            loadMoreData()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setOnRefreshListener {
            // Throttle: for example, with the last refresh at 10000 ms and now at 12500 ms, the
            // gap of 2500 is under 3000, so the indicator is closed and no request is made.
            if (System.currentTimeMillis() - lastRefreshTime < 3 * 1000L) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                return@setOnRefreshListener
            }
            lastRefreshTime = System.currentTimeMillis()

            refreshData()
        }
    }

    private fun initViews() {

        // 获取当前Activity
        val activity = requireActivity()

        // The header is created in code at full width and wrap-content height. Tapping a category
        // in it opens that category's screen.
        val headerLayout = MusicCategoryHeaderLayout(activity).apply {
            visibility = View.VISIBLE
            layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )

            setOnItemClickListener {
                onOpenMusicCategory(it)
            }
        }
        this.headerLayout = headerLayout

        val onProcessListener = object : OnMusicClipListener {
            override fun onClipClick(data: MusicItem) {
                onMusicClip(data)
            }
        }

        //初始化adapter
        mAdapter = MusicFeaturedAdapter(
                activity as MSBaseActivity,
                onProcessListener
        ).apply {
            headerWithEmptyEnable = true
        }
        mAdapter?.addHeaderView(headerLayout)

        //设置RecyclerView 布局管理器
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(this@MusicFeaturedFragment.context, RecyclerView.VERTICAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            adapter = mAdapter
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.apply {
            // Load-more fires on its own when the list is scrolled to the end.
            setEnableAutoLoadMore(true)
            setEnableRefresh(true)
        }
    }

    //加载更多数据
    private fun loadMoreData() {
        // When checkNetToast returns false, load-more ends as failed and no request is sent.
        if (!checkNetToast()) {
            getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore(false)
            return
        }
        // 加载更多
        isLoadMore = true
        // The request is made even if the view is gone, but it is observed only while a view
        // exists.
        val mMusicListLiveData = mViewModel?.fetchMusicList(categoryId = categoryId, nextCursor = nextCursor)

        if (hadDestroyView) {
            return
        }
        // The observer is bound to the view lifecycle, so results stop arriving after
        // onDestroyView.
        mMusicListLiveData?.observe(viewLifecycleOwner) { m: MSLoadStatus<MusicListData> -> onFetch(m) }
    }

    /**
     * 获取热门列表回调
     */
    private fun onFetch(api: MSLoadStatus<MusicListData>) {
        // Only status 0 (success) and 2 (error) are handled; any other status is ignored.
        when (api.status) {
            0 -> {
                onFetchMusicListSuccess(api.data)
            }
            2 -> {
                onFetchMusicListError(api.data?.categoryId, api.message)
            }
        }
    }

    /**
     * 获取热门列表失败或者回退刷新或者加载更多状态
     */
    private fun onFetchMusicListError(catId: Int?, message: String?) {
        debug(TAG, "onFetchMusicListError() called with: catId = $catId, message = $message")
        // Errors with no category id, or with an id other than this fragment's, are dropped.
        if (catId == null || categoryId != catId) {
            return
        }

        // 提示错误信息
        message?.let { ToastHelper.showMessage(it) }
        // 刷新失败
        getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()

        val data = mAdapter?.data
        // With nothing shown yet, further loading stops and the retry layout appears. With items
        // already listed, they stay and load-more just ends.
        if (data == null || data.isEmpty()) {
            getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()

            // 提示错误
            showLoadDataError()
        } else {
            getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
        }
    }

    /**
     * 获取货列表成功回调方法
     */
    private fun onFetchMusicListSuccess(data: MusicListData?) {
        // Results for another category are ignored, just as in the error path.
        if (data == null || categoryId != data.categoryId) {
            return
        }

        hideStatus()

        // 刷新成功
        getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()

        // 判断是否还有更多数据
        if (data.isEnd) {
            getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()
        } else {
            val smartRefreshLayout = getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            smartRefreshLayout?.setEnableLoadMore(true)


            getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore(true)
        }

        // 赋值
        nextCursor = data.nextCursor
        // A refresh replaces the whole list. A load-more appends only non-empty pages: 20 items
        // after a refresh give 20 rows, and a later page of 0 items leaves those 20 unchanged.
        if (!isLoadMore) {
            mAdapter?.setList(data.dataList)
        } else {
            data.dataList
                    ?.ifEmpty { null }
                    ?.let {
                        mAdapter?.addData(it)
                    }
        }

        // An empty list after the update shows the no-data layout instead of rows.
        if (mAdapter?.data?.isEmpty() == true) {
            showEmptyView()
        }
    }

    /**
     * 点击剪辑
     */
    private fun onMusicClip(data: MusicItem) {
        // Taps that are too fast, items without a music path, and taps while the dialog tagged
        // "MusicClipComponent" is already shown are all ignored.
        if (MusicStoreUtils.isFastClick()) {
            return
        }

        if (data.musicPath.isNullOrEmpty()) {
            return
        }

        val fragmentTag = "MusicClipComponent"
        if (childFragmentManager.findFragmentByTag(fragmentTag) != null) {
            return
        }

        val mLaunchOption = MSServices.launchOption
        // The clip length comes from the launch option and defaults to 20 seconds when none is
        // set.
        val f = MusicClipComponent.newInstance(data,
                clipDurationS = mLaunchOption?.clipDurationS ?: 20,
                listener = mOnMusicActionListener)
        childFragmentManager.let { f.show(it, fragmentTag) }
    }

    /**
     * 打开更多列表
     */
    private fun onOpenMusicCategory(category: MusicCategory) {
        // 关闭player
        MSAudioPlayer.stop()
        // 跳转更多歌曲
        MusicCategoryActivity.start(this, category, REQUEST_CODE_CATEGORY)
    }

    /**
     * 刷新数据
     */
    private fun refreshData() {
        // A refresh restarts from the first page: it clears isLoadMore and the cursor, stops
        // playback, then fetches the categories and the music list.
        if (hadDestroyView) {
            return
        }

        isLoadMore = false
        nextCursor = null

        // 先关闭player
        MSAudioPlayer.stop()

        // 获取分类列表
        val mCategoryLiveData = mViewModel?.fetchCategory()
        if (hadDestroyView) {
            return
        }
        mCategoryLiveData?.observe(viewLifecycleOwner, Observer { categoryList ->
            if (categoryList.isNotEmpty()) {
                headerLayout?.setData(categoryList)
            }
        })

        // 获取音乐列表
        val mMusicListLiveData = mViewModel?.fetchMusicList(categoryId = categoryId, nextCursor = nextCursor)
        if (hadDestroyView) {
            return
        }
        mMusicListLiveData?.observe(viewLifecycleOwner) { m: MSLoadStatus<MusicListData> -> onFetch(m) }
    }

    /**
     * 展示加载数据失败布局
     */
    private fun showLoadDataError() {
        // Returns when the fragment is not added; otherwise it shows the status layout with the
        // network icon and the retry text.
        if (!isAdded) return
        val loadLayout = requireView().findViewById<FrameLayout>(R.id.statusLayout)
        loadLayout?.visibility = View.VISIBLE

        val loadIv = requireView().findViewById<ImageView>(R.id.statusIv)
        loadIv?.visibility = View.VISIBLE

        val loadTv = requireView().findViewById<TextView>(R.id.statusTv)
        loadTv?.setText(R.string.music_store_load_fail_and_retry)

        val loadButton = requireView().findViewById<ImageView>(R.id.statusIv)
        loadButton?.setImageResource(R.drawable.music_store_network)
    }

    /**
     * Uses the same status layout as the error view, but hides the icon and shows the no-data
     * text.
     */
    private fun showEmptyView() {
        if (!isAdded) return
        val loadLayout = requireView().findViewById<FrameLayout>(R.id.statusLayout)
        loadLayout?.visibility = View.VISIBLE

        val loadIv = requireView().findViewById<ImageView>(R.id.statusIv)
        loadIv?.visibility = View.GONE

        val loadTv = requireView().findViewById<TextView>(R.id.statusTv)
        loadTv?.setText(R.string.music_store_search_no_data)

        val loadButton = requireView().findViewById<ImageView>(R.id.statusIv)
        loadButton?.setImageResource(R.drawable.music_store_img_empty)
    }
}
