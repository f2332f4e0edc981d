/*
 * Shows a category's background-template videos in a ViewPager2, one fragment page per item,
 * opening at the video the caller picked and fetching further pages as the user nears the end.
 * start() puts the caller's list in ValueStore under a random key, and initData reads it back into
 * videoList and the adapter. Later pages come from the view model's LiveData, get appended to
 * videoList and are resubmitted as a fresh copy; the adapter's list-change callback then clears
 * isLoading and closes the refresh layout's load-more state. Each page selection can trigger
 * loadMore() and preloads the next few videos through PlayerManager. onDestroy releases the
 * player, the stored list and the receiver.
 */
package com.dralavo.templatemaker.bgcategory.detail

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.performer.PerformerProvider
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.share.StayInTTReceiver
import com.ai.fly.utils.ValueStore
import com.dralavo.log.Logger
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.bean.IVideoData
import com.dralavo.templatemaker.utils.VideoDataConverter
import com.dralavo.vod.manager.PlayerManager
import com.dralavo.vod.performer.PerformerController
import com.yy.transvod.player.PlayerOptions
import com.bi.basesdk.image.ActivityStateChecker
import java.util.UUID
import app.player.PlayerOptionsBuilder
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 背景视频模版分类详情页
 */
class TmpBgCategoryDetailActivity : BizBaseActivity(), PerformerProvider {

    companion object {
        // 参数：分类、视频列表、当前加载到第几页、当前播放的id、是否还有更多数据
        @JvmStatic
        fun start(
            context: Context,
            currentCategory: String?,
            videoList: List<IVideoData>,
            currentPage: Int,
            currentId: Long,
            hasMoreData: Boolean
        ) {
            // A fresh random key keeps two launches from overwriting each other's stored list, and
            // only the key travels in the Intent.
            val listKey = UUID.randomUUID().toString()
            ValueStore.put(listKey, videoList)
            context.startActivity(
                Intent(context, TmpBgCategoryDetailActivity::class.java)
                    .putExtra("list_key", listKey)
                    .putExtra("has_more_data", hasMoreData)
                    .putExtra("current_category", currentCategory)
                    .putExtra("current_page", currentPage)
                    .putExtra("current_id", currentId)
            )
        }
    }

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(TmpBgCategoryDetailViewModel::class.java)
    }

    private var performer: PerformerController? = null
    private val viewpager2 get() = findViewById<ViewPager2>(R.id.viewpager2)
    private val refreshLayout get() = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
    private val btnCloseIv get() = findViewById<View>(R.id.btnCloseIv)

    var listKey: String? = null

    val ttReceiver = StayInTTReceiver()

    var currentId: Long = -1

    private var pagerAdapter: TmpBgCategoryDetailPagerAdapter? = null

    var currentCategory: String? = null

    var currentIndex: Int = 0

    val videoList = arrayListOf<IVideoData>()

    // 是否还有更多数据
    private var hasMoreData: Boolean = false

    // 当前加载到的页数
    var currentPage: Int = 1

    private var isLoading = false


    override fun getLayoutId(): Int = R.layout.activity_tmpbg_category_detail

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        listKey = intent.getStringExtra("list_key")
        currentCategory = intent.getStringExtra("current_category")
        hasMoreData = intent.getBooleanExtra("has_more_data", false)
        currentPage = intent.getIntExtra("current_page", 1)
        currentId = intent.getLongExtra("current_id", -1)

        // A missing or empty list leaves nothing to page through, so the screen closes at once.
        val list = ValueStore.get<ArrayList<IVideoData>>(listKey) ?: arrayListOf()
        if (list.isEmpty()) {
            finish()
            return
        }
        videoList.addAll(list)

        pagerAdapter?.category = currentCategory
        // A copy is submitted so that later appends to videoList do not change the list the
        // adapter is diffing against.
        pagerAdapter?.submitList(ArrayList(videoList))

        // 根据 id 拿到当前的 index
        list.forEachIndexed { index, iVideoData ->
            if (iVideoData.id() == currentId) {
                // The loop keeps the last matching index; if no id matches, currentIndex stays 0
                // and paging starts at the first video.
                currentIndex = index
            }
        }
        viewpager2.setCurrentItem(currentIndex, false)
        refreshLayout.setEnableLoadMore(hasMoreData)
    }

    override fun initListener() {
        btnCloseIv.setOnClickListener {
            finish()
        }
        registerPageChangeListener()
        pagerAdapter?.setListener(object : TmpBgCategoryDetailPagerAdapter.CurrentListListener {
            override fun onCurrentListChanged(
                previousList: List<IVideoData>,
                currentList: List<IVideoData>
            ) {
                // Fires after each diff is applied, so isLoading is cleared only once the appended
                // items reach the pager.
                isLoading = false
                if (hasMoreData) {
                    hasMoreData = true
                    refreshLayout.finishLoadMore()
                } else {
                    hasMoreData = false
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
        })

        // On a response without a list, the page counter is rolled back if a load was pending, so
        // the retry asks for the same page: currentPage 3 becomes 4 in loadMore, then drops back
        // to 3.
        viewModel.videoListLiveData.observe(this@TmpBgCategoryDetailActivity) { response ->
            response?.data?.list?.let {
                videoList.addAll(it)
                val newList = arrayListOf<IVideoData>()
                newList.addAll(videoList)
                pagerAdapter?.submitList(newList)
            } ?: run {
                if (isLoading) {
                    isLoading = false
                    currentPage--
                }
            }

            // The last page is the one whose number equals totalPage. For example, totalPage 4
            // with currentPage 4 disables further loading. A null response makes this false, so
            // load-more stays enabled.
            val lastPage = response?.data?.totalPage == currentPage
            if (lastPage) {
                hasMoreData = false
                refreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                hasMoreData = true
                refreshLayout.finishLoadMore()
            }
        }

        // Pull-to-load is ignored while a request is pending, so one page is never requested
        // twice.
        refreshLayout.setOnLoadMoreListener {
            if (!isLoading) {
                loadMore()
                Logger.info("dev loadMore, currentPage:$currentPage")
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // The performer is built here and handed out through getPerformer().
        performer = PerformerController(this, createPlayerOptions()).apply { setup() }

        val pool = RecyclerView.RecycledViewPool()
        //添加到 viewpager2使用例子
        pool.setMaxRecycledViews(0, 2)

        (viewpager2.getChildAt(0) as RecyclerView).apply {
            setRecycledViewPool(pool)
            setItemViewCacheSize(1)
        }
        // Keeps one neighbouring page on each side alive.
        viewpager2.offscreenPageLimit = 1
        pagerAdapter = TmpBgCategoryDetailPagerAdapter(this)
        viewpager2.adapter = pagerAdapter
    }

    override fun getPerformer(): PerformerController? = performer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window?.attributes
            lp?.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window?.attributes = lp
        }
        //stay in tt receiver
        registerReceiver(ttReceiver, StayInTTReceiver.createIntentFilter())
    }

    override fun onDestroy() {
        super.onDestroy()
        pagerAdapter?.onDestroy()
        performer?.release()
        // Frees the list stored by start() under this screen's key.
        listKey?.let { ValueStore.remove(it) }

        //移除所有视频
        PlayerManager.getInstance().setPreloadEnabled(false)
        PlayerManager.getInstance().setCurrentVideo(null)
        PlayerManager.getInstance().clearAll()

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(ttReceiver)
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
    }

    override fun requestActivityFeature(): Int = 64

    protected fun createPlayerOptions(): PlayerOptions {
        return PlayerOptionsBuilder().build()
    }

    private fun registerPageChangeListener() {
        viewpager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Starts loading five items before the end: with 20 items, selecting position 15
                // or later calls loadMore.
                val fetchSize = (pagerAdapter?.getVideoList()?.size ?: 0) - 5
                if (position >= fetchSize && !isLoading) {
                    loadMore()
                }
                currentIndex = position
                preloadVideos()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    private fun loadMore() {
        if (hasMoreData) {
            // The page number is raised before the request, and the observer lowers it again on an
            // empty response.
            currentPage++
            viewModel.loadVideoList(currentCategory, currentPage)
            isLoading = true
        }
    }

    private fun preloadVideos() {
        // Skips preloading when ActivityStateChecker reports the activity is not alive.
        if (!ActivityStateChecker.isAlive(this)) {
            return
        }
        // 预加载逻辑
        if (performer == null) {
            return
        }
        // Stops when currentIndex points past the adapter's list, for example while a new list is
        // still being diffed.
        if ((pagerAdapter?.getVideoList()?.size ?: 0) <= currentIndex) {
            // 越界判断下
            return
        }

        // Preloads up to five items after the current one, with toIndex exclusive. For example, at
        // index 3 of 20 items this gives 4 to 9, which is items 4 to 8. At index 18 it gives 19 to
        // 20, which is one item. On the last item fromIndex equals toIndex and nothing is
        // preloaded.
        val fromIndex = currentIndex + 1 // 从下一个开始
        // 预加载后面的5个
        var toIndex: Int = pagerAdapter?.itemCount ?: 0
        if (toIndex > fromIndex + 5) {
            toIndex = fromIndex + 5
        }
        if (fromIndex < toIndex) {
            val preloadList = pagerAdapter?.getVideoList()?.subList(fromIndex, toIndex)
            val preVodList = VideoDataConverter.toVodList(preloadList)
            if ((preVodList?.size ?: 0) > 0) {
                PlayerManager.getInstance().setPreloadEnabled(true)
                PlayerManager.getInstance().preload(preVodList)
            }
        }
    }

    //隐藏系统UI
    protected fun hideSystemUi() {
        //设置全屏标志位，隐藏状态栏
        var flags = window.decorView.systemUiVisibility
        val decorView: View = window.decorView
        // From API 23 the fullscreen bit is OR-ed into the existing visibility flags so the other
        // bits are kept. Older versions set the window's FLAG_FULLSCREEN instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or View.SYSTEM_UI_FLAG_FULLSCREEN
            decorView.systemUiVisibility = flags
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
    }
}
