/*
 * Shows a paged, full-screen feed of video moments, starting either from one moment id or from a
 * list handed over in ValueStore under a generated key, and pulls further pages through
 * VideoPreviewViewModel. The companion starters pack the intent; initView reads it, or a saved
 * state, into the view model and builds the player controller and ViewPager2 adapter; initListener
 * connects LiveData observers that push list, position, load and error state back into the views.
 * Selecting a page can trigger load-more, an interstitial on the fifth page and prefetch of up to
 * five following videos. dispatchTouchEvent catches horizontal swipes: a left swipe opens the
 * author's homepage and a right swipe closes the screen, and closing paths publish the browsed
 * list as the activity result before finish removes the shared key.
 */
package com.ai.fly.video.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.activity.ActivityChecks
import app.ads.AdIdConfig
import app.ads.PushShowAdManager
import app.channel.VideoListConverter
import app.player.PlayerOptionsBuilder
import model.PageState
import app.videostats.VideoStatisticsReporter
import com.ad.admob.GpAdIds
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.login.LoginService
import com.ai.fly.settings.SettingService
import com.ai.fly.share.StayInTTReceiver
import com.ai.fly.user.UserService
import com.ai.fly.utils.ValueStore
import com.ai.fly.utils.loadInterstitial
import com.ai.fly.utils.showInterstitial
import com.ai.fly.video.MomentActionListener
import com.ai.fly.video.R
import com.ai.fly.video.preview.guide.GuidePresenter
import com.ai.fly.view.ListDialog
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bi.basesdk.util.ScreenUtils
import com.dralavo.commonutil.thread.ThreadUtil
import com.dralavo.commonutil.util.ClickUtil
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.vod.manager.PlayerManager
import com.dralavo.vod.performer.PerformerController
import com.dralavo.widget.MultiStatusView
import com.ai.fly.utils.DimensUtils
import com.yy.transvod.player.PlayerOptions
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import tv.athena.core.axis.Axis
import vod.cache.CompositeCallback
import vod.cache.PlayerListener
import java.util.UUID
import kotlin.math.abs

@Route(path = "/moment/preview")
class VideoPreviewActivity : BizBaseActivity(), View.OnClickListener, MomentActionListener, OnLoadMoreListener {

    /**
     * Every starter ends in startActivityForResult with request code 66, so the calling activity
     * can read what setActivityResult puts back when this screen closes.
     */
    companion object {
        @JvmStatic
        fun start(
            context: Context,
            momentId: Long,
            extId: Long,
            fromSource: String,
            enterFromSrc: String,
            nextId: Long
        ) {
            // Passing no view means no scale-up animation is built.
            startWithView(context, null, momentId, extId, fromSource, enterFromSrc, nextId)
        }

        @JvmStatic
        fun startWithView(
            context: Context,
            view: View?,
            momentId: Long,
            extId: Long,
            fromSource: String,
            enterFromSrc: String,
            nextId: Long
        ) {
            // These extra keys are the ones initView reads back; key_moment_id marks the
            // single-moment entry path.
            val intent = Intent(context, VideoPreviewActivity::class.java)
            intent.putExtra("key_moment_id", momentId)
            intent.putExtra("key_ext_id", extId)
            intent.putExtra("key_source", fromSource)
            intent.putExtra("key_enter_source", enterFromSrc)
            intent.putExtra("key_ext_next_id", nextId)

            var bundle: Bundle? = null
            // The scale-up animation is built only once the source view has been laid out with a
            // non-zero size; otherwise the bundle stays null and the default transition is used.
            if (view != null && view.width > 0 && view.height > 0) {
                bundle = ActivityOptionsCompat.makeScaleUpAnimation(view, 0x01, 0x00, view.width, view.height)
                    .toBundle()
            }

            // The context must be an Activity, because the cast throws for any other Context.
            ActivityCompat.startActivityForResult(
                context as Activity,
                intent,
                66,
                bundle
            )
        }

        @JvmStatic
        fun startWithList(
            context: Context,
            view: View?,
            dataList: List<MomentWrap>,
            curItemId: Long,
            extId: Long,
            fromSource: String,
            enterFromSrc: String,
            nextId: Long
        ) {
            // 这里使用内存共享
            val intent = Intent(context, VideoPreviewActivity::class.java)
            // Only a random key travels in the intent while the list itself stays in ValueStore,
            // and a fresh UUID per launch keeps two previews from writing to the same entry.
            val sharedId: String = UUID.randomUUID().toString()
            ValueStore.put(sharedId, dataList)
            intent.putExtra("key_moment_list_share_id", sharedId)
            intent.putExtra("key_cur_sel_id", curItemId)
            intent.putExtra("key_ext_id", extId)
            intent.putExtra("key_source", fromSource)
            intent.putExtra("key_enter_source", enterFromSrc)
            intent.putExtra("key_ext_next_id", nextId)

            var bundle: Bundle? = null
            if (view != null && view.width > 0 && view.height > 0) {
                bundle = ActivityOptionsCompat.makeScaleUpAnimation(view, 0x01, 0x00, view.width, view.height)
                    .toBundle()
            }

            ActivityCompat.startActivityForResult(
                context as Activity,
                intent,
                66,
                bundle
            )
        }

        /**
         * Same as startWithList, with no source view for an opening animation.
         */
        @JvmStatic
        fun startWithListNoView(
            context: Context,
            dataList: List<MomentWrap>,
            curItemId: Long,
            extId: Long,
            fromSource: String,
            enterFromSrc: String,
            nextId: Long
        ) {
            startWithList(context, null, dataList, curItemId, extId, fromSource, enterFromSrc, nextId)
        }
    }

    /**
     * Assigned in initView; touch handling, prefetch and onDestroy all read its momentListData or
     * call into it.
     */
    lateinit var mPagerAdapter: VideoPreviewPagerAdapter
    /**
     * Captured from the decor view in onResume so hideSystemUi can add the fullscreen flag on top
     * of whatever flags were already set.
     */
    private var systemUiVisibility: Int = 0
    /**
     * Raw screen coordinates where the current gesture began; 0f means not yet recorded, so
     * handleTouch takes the next event as the origin.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * scrolling means the gesture is locked as a horizontal swipe, swipeHandled means handleSwipe
     * already acted, and gestureStarted means the direction was judged once for this gesture.
     */
    private var scrolling = false
    private var swipeHandled = false
    private var gestureStarted = false
    /**
     * edgeMin stays 0 here, so edgeMax lazily becomes the full screen width, for example 1080 on a
     * 1080 px wide screen, and no start point inside the screen counts as out of edge.
     */
    private var edgeMin = 0
    private val edgeMax by lazy { ScreenUtils.getScreenWidth(this) - edgeMin }

    /**
     * The ID of the first moment to show, and for details refresh
     */
    @JvmField
    @Autowired(name = "videoId")
    var momentId: Long = 0

    // share memory id of the moment list
    lateinit var mSharedMemoryId: String

    /**
     * Created in initView and released in onDestroy; getPerformer exposes it to the pages through
     * the base class.
     */
    private var performer: PerformerController? = null
    /**
     * These getters call findViewById on each access instead of caching the view.
     */
    private val viewpager2 get() = findViewById<ViewPager2>(R.id.viewpager2)
    private val refreshLayout get() = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
    private val btnCloseIv get() = findViewById<View>(R.id.btnCloseIv)
    private val rootView get() = findViewById<View>(R.id.rootView)

    override fun getPerformer(): PerformerController? = performer
    private var playPending: Boolean = false

    private var guide: GuidePresenter? = null

    /**
     * Obtained through ViewModelProviders for this activity, so the same instance is returned each
     * time the property is first read.
     */
    val viewModel by lazy { ViewModelProviders.of(this).get(VideoPreviewViewModel::class.java) }

    /**
     * These defaults are reapplied in initView when the intent carries no source extras.
     */
    private var fromSource: String = "source_from_popular"

    private var enterFromSource: String = "enter_from_push"

    /**
     * Stays -1 until a page is selected or a scroll position arrives; handleTouch does nothing
     * while it is outside the list.
     */
    private var currentPos = -1

    // 当前所处的 id
    private var curSelId: Long = -1L

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private val stayInTTReceiver = StayInTTReceiver()

    private val multiStatusView: MultiStatusView by lazy {
        findViewById<MultiStatusView>(R.id.multiStatusView)
    }

    /**
     * One tracker serves the whole activity lifetime; handleTouch feeds it every event and
     * onDestroy recycles it.
     */
    private var velocityTracker = VelocityTracker.obtain()

    /**
     * Returns true only while the gesture is locked as a horizontal swipe, so dispatchTouchEvent
     * consumes those events before the pager sees them. The first guard also skips everything when
     * currentPos does not point at an item, since handleSwipe indexes the list with it.
     */
    private fun handleTouch(event: MotionEvent): Boolean {
        if (currentPos < 0 || currentPos >= mPagerAdapter.momentListData.size || mPagerAdapter.momentListData.size == 0) {
            return false
        }
        if (downX == 0f) {
            downX = event.rawX
            downY = event.rawY
        }

        velocityTracker.addMovement(event)
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                // Unit 1000 gives velocities in pixels per second, which the thresholds here and
                // in handleSwipe assume.
                velocityTracker.computeCurrentVelocity(1000)
                val touchSlop = DimensUtils.dp2px(this, 20f)
                val scrollDeltaX = abs(event.rawX - downX)
                val scrollDeltaY = abs(event.rawY - downY)
                // A lock needs a start inside the edges, horizontal speed above 100 px/s and
                // movement past 20dp on either axis. Example: moved 80 px right and 30 px down at
                // xVel 900 and yVel 300; both ratios, 0.33 and 0.375, are under 0.8, so scrolling
                // becomes true.
                if (!isOutOfEdge(downX) && abs(velocityTracker.xVelocity) > 100 && (scrollDeltaX > touchSlop || scrollDeltaY > touchSlop)) {
                    if (!gestureStarted && !scrolling) {
                        if (abs(velocityTracker.yVelocity / velocityTracker.xVelocity) < 0.8
                            && scrollDeltaY / scrollDeltaX < 0.8
                        ) {
                            scrolling = true
                        }
                    }
                    // Set even when the ratio test fails, so a gesture judged vertical is not
                    // re-judged later in the same gesture.
                    gestureStarted = true
                }

                // Once locked, each move calls handleSwipe until one of its branches sets
                // swipeHandled.
                if (scrolling && !swipeHandled) {
                    handleSwipe(event)
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (swipeHandled || scrolling)
                    // scrolling is cleared below, so the end event always reaches the views. After
                    // a locked or handled swipe it goes down as CANCEL, so the release is not taken
                    // as a click.
                    event.action = MotionEvent.ACTION_CANCEL
                // Zeroing the origin makes the next gesture record its own starting point.
                downX = 0f
                downY = 0f
                scrolling = false
                swipeHandled = false
                gestureStarted = false
            }
            // A new gesture starts with all flags cleared; its origin was already taken above if
            // downX was 0.
            MotionEvent.ACTION_DOWN -> {
                scrolling = false
                swipeHandled = false
                gestureStarted = false
            }
        }
        return scrolling
    }

    /**
     * Catching touches at activity level lets horizontal swipes be recognised before the pager or
     * player views handle them.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (handleTouch(ev))
            return true
        return super.dispatchTouchEvent(ev)
    }

    /**
     * A start point outside [edgeMin, edgeMax] is excluded from swipe detection.
     */
    private fun isOutOfEdge(xDown: Float): Boolean {
        return xDown < edgeMin || xDown > edgeMax
    }

    /**
     * All listeners passed are wrapped into one CompositeCallback and replace the performer's
     * callbacks.
     */
    override fun onMomentsUpdated(old: MomentWrap?, vararg currCallback: PlayerListener) {
        performer?.setCallbacks(CompositeCallback(*currCallback))
    }

    /**
     * Null emissions are ignored; submitList leads to the adapter's list-changed listener from
     * initListener, which refreshes the ValueStore copy.
     */
    private fun onListChanged(list: List<MomentWrap>?) {
        if (list == null)
            return
        mPagerAdapter.submitList(list)
    }

    private fun onPositionChanged(position: Int?) {
        if (position == null)
            return

        currentPos = position
        // Clamps to a valid page: position 12 with 10 moments becomes 9, and an empty list gives
        // -1 and then 0. The jump is not animated.
        currentPos = currentPos.coerceAtMost(viewModel.momentsValue.size - 1).coerceAtLeast(0)
        viewpager2.setCurrentItem(currentPos, false)
    }

    private fun onLoadStateChanged(loadMoreState: PageState?) {
        if (loadMoreState == null)
            return
        // State 1 is handled as a finished page and state 2 as a failed one; any other value
        // changes nothing.
        when (loadMoreState.state) {
            1 -> {
                if (loadMoreState.hasNoMore) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout.finishLoadMore(true)
                }
                // 隐藏多状态视图
                multiStatusView.visibility = View.GONE
            }
            2 -> {
                refreshLayout.finishLoadMore(false)
                // Prefers the message carried in the state and falls back to the generic
                // load_failed text.
                ToastUtil.showToast(if (!TextUtils.isEmpty(loadMoreState.message)) loadMoreState.message else resources.getString(R.string.load_failed))
            }
        }
    }

    private fun onStatusChanged(loadState: LoadState?) {
        // Null and unlisted states are ignored. On error the status view stays shown and switches
        // to STATUS_ERROR, which is the state onErrorRetry checks for.
        when (loadState?.state) {
            // 刷新中
            LoadState.STATE_PROGRESS -> {
                multiStatusView.visibility = View.VISIBLE
                multiStatusView.status = MultiStatusView.STATUS_LOADING
            }
            // 刷新成功
            LoadState.STATE_SUCCESS -> {
                multiStatusView.visibility = View.GONE
            }
            // 刷新失败
            LoadState.STATE_ERROR -> {
                multiStatusView.status = MultiStatusView.STATUS_ERROR
                multiStatusView.errorText = getString(R.string.app_load_failed)
                ToastUtil.showToast(R.string.app_load_failed)
            }
        }
    }

    /**
     * Any non-null value is handled the same way. A push entry drops the pinned id and loads the
     * normal feed instead; every other entry shows the deleted message and closes.
     */
    private fun onVideoDeleted(isDeleted: Boolean?) {
        if (isDeleted == null) {
            return
        }
        if (enterFromSource == "enter_from_push") {
            // 置空
            momentId = 0L
            viewModel.pinnedMomentId = momentId
            viewModel.loadByFromSource()
        } else {
            multiStatusView.visibility = View.GONE
            multiStatusView.status = MultiStatusView.STATUS_ERROR
            multiStatusView.errorText = getString(R.string.message_video_deleted_tips)
            ToastUtil.showToast(R.string.message_video_deleted_tips)
            finish()
        }
    }

    /**
     * Retries the detail load only while the error status is showing and a positive momentId is
     * known.
     */
    private fun onErrorRetry(view: View?) {
        // 当网络错误，而且存在 momentId 时，重新加载对应的数据
        if (multiStatusView.status == MultiStatusView.STATUS_ERROR && momentId > 0) {
            viewModel.loadMomentDetail(momentId)
        }
    }

    private fun onDeleteResult(result: LoadState?) {
        if (result == null) {
            return
        }
        when (result.state) {
            LoadState.STATE_SUCCESS -> {
                ToastUtil.showLongToast(R.string.delete_success)
            }
            LoadState.STATE_ERROR -> {
                ToastUtil.showLongToast(R.string.delete_failure)
            }
        }
    }

    /**
     * Builds a one-item dialog; picking the item opens feedback for this moment's id.
     */
    private fun showReportDialog(wrap: MomentWrap?) {
        if (wrap == null) {
            return
        }
        val itemList = listOf(getString(R.string.fb_report))
        val listDialog: ListDialog = ListDialog(this, itemList)
        listDialog.setOnItemClickListener { pos: Int, txt: String ->
            onFeedbackSelected(wrap, pos, txt)
        }.show()
    }

    private fun onFeedbackSelected(wrap: MomentWrap, pos: Int, txt: String) {
        val settingService = Axis.getService(SettingService::class.java)
        settingService?.gotoFeedback(this, 5, wrap.lMomId.toString())
    }

    /**
     * Saved state is copied into the intent first, so every read below handles a recreated
     * activity like a launch that carries the same keys. With no shared key a new UUID is made,
     * and the lookup then finds nothing, giving an empty list.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        if (savedInstanceState != null) {
            if (savedInstanceState.getString("key_moment_list_share_id") != null) {
                intent.putExtra("key_moment_list_share_id", savedInstanceState.getString("key_moment_list_share_id"))
            }

            if (savedInstanceState.getLong("key_cur_sel_id", -1L) != -1L) {
                intent.putExtra("key_cur_sel_id", savedInstanceState.getLong("key_cur_sel_id"))
            }
        }

        momentId = intent.getLongExtra("key_moment_id", 0L)
        mSharedMemoryId = intent.getStringExtra("key_moment_list_share_id") ?: UUID.randomUUID().toString()
        // A missing ValueStore entry yields an empty list rather than null.
        val list = (ValueStore.get(mSharedMemoryId) as List<MomentWrap>?) ?: arrayListOf()
        curSelId = intent.getLongExtra("key_cur_sel_id", -1)
        // curSelId goes in with the list so the view model can pick the starting item; it is -1
        // when absent.
        viewModel.addMoments(list, curSelId)
        fromSource = intent.getStringExtra("key_source") ?: "source_from_popular"
        enterFromSource = intent.getStringExtra("key_enter_source") ?: "enter_from_push"
        val pageUid = intent.getLongExtra("key_ext_id", 0)
        // Injection runs after momentId was read from key_moment_id, so a videoId extra on the
        // route can replace it.
        ARouter.getInstance().inject(this)
        viewModel.apply {
            uid = pageUid
            this.fromSource = this@VideoPreviewActivity.fromSource
            enterFrom = this@VideoPreviewActivity.enterFromSource
        }
        // On a fresh start a single-moment source gets -1, which disables load more and marks no
        // more data in initData; a push entry gets 0; anything else takes the caller's value.
        // After recreation the saved value wins.
        if (savedInstanceState == null) {
            val nextId = intent.getLongExtra("key_ext_next_id", -1)
            if (fromSource == "source_from_single") {
                viewModel.nextId = -1
            } else if (enterFromSource == "enter_from_push") {
                viewModel.nextId = 0
            } else {
                viewModel.nextId = nextId
            }
        } else {
            viewModel.nextId = savedInstanceState.getLong("key_ext_next_id", -1)
        }
        // Load more is turned off only for the single-moment source.
        refreshLayout.setEnableLoadMore(fromSource != "source_from_single")

        performer = PerformerController(this, createPlayerOptions())
        performer?.initialize()

        // View type 0 keeps at most two recycled pages, with an item cache of one and an offscreen
        // limit of one, which bounds how many page views exist at once. Child 0 of ViewPager2 is
        // its internal RecyclerView.
        val recyclerViewPool = RecyclerView.RecycledViewPool()
        recyclerViewPool.setMaxRecycledViews(0, 0x02)
        (viewpager2.getChildAt(0) as RecyclerView).apply {
            setRecycledViewPool(recyclerViewPool)
            setItemViewCacheSize(1)
        }
        viewpager2.offscreenPageLimit = 1
        // The adapter is created after the performer, and enterFrom is set before it is attached
        // to the pager.
        mPagerAdapter = VideoPreviewPagerAdapter(this)
        mPagerAdapter.enterFrom = enterFromSource
        viewpager2.adapter = mPagerAdapter

        ScreenUtils.getInstance().register(this)
    }

    override fun initListener() {
        // The guide is bound first so the presenter exists before the page callbacks run, and it
        // is kept for release in onDestroy.
        viewModel.bindGuide(this, viewpager2, fromSource)
        guide = viewModel.guide

        btnCloseIv.setOnClickListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        viewModel.momentListLive.observe(this, Observer { onListChanged(it) })
        viewModel.scrollPositionLive.observe(this, Observer { onPositionChanged(it) })
        viewModel.loadState.observe(this, Observer { onLoadStateChanged(it) })
        viewModel.stateEvent.observe(this, Observer { onStatusChanged(it) })
        viewModel.detailFailed.observe(this, Observer { onVideoDeleted(it) })
        multiStatusView.setOnClickListener { onErrorRetry(it) }
        viewModel.deleteState.observe(this, Observer { onDeleteResult(it) })
        mPagerAdapter.apply {
            // On each list change the ValueStore entry is rewritten from viewModel.moments, so
            // saved state and results see the current list; a list going from non-empty to empty
            // closes the screen.
            listener = object : VideoPreviewPagerAdapter.OnCurrentListChangedListener {
                override fun onCurrentListChanged(
                    previousList: List<MomentWrap>,
                    currentList: List<MomentWrap>
                ) {
                    //更新缓存数据
                    ValueStore.put(mSharedMemoryId, viewModel.moments)
                    // 列表从非空变为空，finish
                    if (previousList.isNotEmpty() && currentList.isEmpty()) {
                        finish()
                    }
                }
            }
        }

        viewModel.selectedMoment.observe(this, Observer { showReportDialog(it) })

        viewpager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Example: with 20 items, selecting page 15 or later starts a load unless one is
                // running or the feed has no more.
                if (position >= mPagerAdapter.itemCount - 5) {
                    if (!viewModel.isLoadingState() && !viewModel.hasNoMore()) {
                        viewModel.loadByFromSource()
                    }
                }

                currentPos = position

                // Must run after currentPos is updated, because it tests the new position.
                showSplashIfNeeded()

                // -1 when no moment exists at the selected position.
                curSelId = mPagerAdapter.getMomentAt(currentPos)?.lMomId ?: -1
                // 重置状态
                playPending = false

                prefetchMoments()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Only splashAdId1 is used; null ids or a null id do nothing.
     */
    private fun showSplashAd(ids: GpAdIds?) {
        val splashId1 = ids?.splashAdId1
        splashId1?.also { showInterstitial(this, it) }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // A negative nextId means there are no more pages, so the footer shows the no-more state
        // from the start.
        if (viewModel.nextId < 0) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        // 加载数据
        if (momentId > 0 && (viewModel.momentsValue.isEmpty() || viewModel.momentsValue[0].lMomId != momentId)) {
            // The detail is fetched only when the list does not already start with this moment;
            // pinning tells the view model which moment leads.
            viewModel.pinnedMomentId = momentId
            viewModel.loadMomentDetail(momentId)
        }

        // 拉取一次推送广告
        PushShowAdManager.reloadAd(this)
    }

    /**
     * Prefetches up to five moments after the current one. Example: currentPos 3 and itemCount 6
     * give start 4 and end 6, so two items are converted and prefetched.
     */
    private fun prefetchMoments() {
        if (!ActivityChecks.isActive(this))
            return
        if (performer == null)
            return
        // 如果超过长ui cache都不再缓存
        if (currentPos >= mPagerAdapter.momentListData.size)
            return
        val start = currentPos + 1
        val end = (start + 5).coerceAtMost(mPagerAdapter.itemCount)
        if (start < end) {
            val subList = mPagerAdapter.momentListData.subList(start, end)
            val playItemList = VideoListConverter.convert(subList)
            // Prefetch is enabled right before use and disabled again in onDestroy.
            if (playItemList?.size ?: 0 > 0) {
                PlayerManager.getInstance().setPrefetchEnabled(true)
                PlayerManager.getInstance().prefetch(playItemList)
            }
        }
    }

    private fun createPlayerOptions(): PlayerOptions {
        return PlayerOptionsBuilder().build()
    }

    override fun getLayoutId(): Int {
        return R.layout.moment_preview_activity
    }

    /**
     * Fast repeat clicks are dropped; the close button publishes the result, may show an
     * interstitial and then finishes.
     */
    override fun onClick(v: View?) {
        if (v != null && ClickUtil.isFastClick(v)) {
            return
        }

        when (v?.id) {
            R.id.btnCloseIv -> {
                setActivityResult()
                PushShowAdManager.showInterstitial(this)
                finish()
            }
        }
    }

    /**
     * From Android P the window draws into the short-edge cutout area. The interstitial is
     * preloaded for non-members so showSplashIfNeeded can show it later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window?.attributes
            lp?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window?.attributes = lp
        }

        registerReceiver(stayInTTReceiver, StayInTTReceiver.createIntentFilter())

        val ids = AdIdConfig.admobIds
        val loginService = Axis.getService(LoginService::class.java)
        if (loginService != null && !loginService.isMember() && ids != null) {
            loadInterstitial(ids.splashAdId1, null)
        }
    }

    /**
     * The performer is released before the shared PlayerManager has prefetch, callback and player
     * cleared, then pending statistics are flushed and the receiver and velocity tracker are
     * released.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPagerAdapter.onDestroy()
        performer?.release()
        PlayerManager.getInstance().setPrefetchEnabled(false)
        PlayerManager.getInstance().setCallback(null)
        PlayerManager.getInstance().release()
        guide?.release()

        VideoStatisticsReporter.flushAll()
        unregisterReceiver(stayInTTReceiver)
        velocityTracker.recycle()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        viewModel.loadByFromSource()
    }

    /**
     * The decor flags are reread and fullscreen reapplied on every resume, since other screens may
     * have changed them.
     */
    override fun onResume() {
        super.onResume()
        systemUiVisibility = window.decorView.systemUiVisibility
        hideSystemUi()
    }

    /**
     * The key and the adapter's current list are stored again so a recreated activity finds the
     * list under the same key; curSelId and nextId are read back in initView.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("key_moment_list_share_id", mSharedMemoryId)
        ValueStore.put(mSharedMemoryId, mPagerAdapter.momentListData)
        outState.putLong("key_cur_sel_id", curSelId)
        outState.putLong("key_ext_next_id", viewModel.nextId)
        super.onSaveInstanceState(outState)
    }

    /**
     * Left branch: a fast leftward fling (xVel under -1000 px/s, finger left of the start,
     * vertical-to-horizontal speed ratio under 0.6) or a drag more than a sixth of the screen
     * width to the left, for example 180 px on a 1080 px screen. The right branch mirrors it and
     * closes the screen.
     */
    private fun handleSwipe(event: MotionEvent) {
        velocityTracker.computeCurrentVelocity(1000)
        // 激烈的滑动的时候，y轴方向移动的速度不能超过x轴方向移动速度的0.6
        if ((velocityTracker.xVelocity < -1000 && event.rawX - downX <= 0 && abs(velocityTracker.yVelocity / velocityTracker.xVelocity) < 0.6) || (downX - event.rawX) > ScreenUtils.getInstance().width / 6) {
            // 表示手指向左滑动
            if (ClickUtil.isFastClick(rootView)) {
                // Returns without setting swipeHandled, so later moves in the same gesture can try
                // again.
                return
            }
            // currentPos was range-checked in handleTouch before this call.
            val curMomentWrap = mPagerAdapter.momentListData[currentPos]

            // "我的视频"、"收藏视频"、"自定义视频" 不允许进入作者视频列表
            if ((fromSource == "source_from_me" || fromSource == "source_from_favor" || fromSource == "source_from_customized_effect")) {
                // For these three sources the swipe does nothing when the moment belongs to
                // viewModel.uid or isPostMomentAllowed accepts its guid, and swipeHandled stays
                // false.
                if (curMomentWrap?.lUid == viewModel.uid || viewModel.isPostMomentAllowed(curMomentWrap?.sGuid)) {
                    return
                }
            }
            Axis.getService(UserService::class.java)?.gotoUserHomepage(this, curMomentWrap.lUid)
            // Marks the gesture handled so no more swipes fire in it; its release event then
            // reaches the views as CANCEL.
            swipeHandled = true
            return
        } else if ((velocityTracker.xVelocity > 1000 && event.rawX - downX >= 0 && abs(velocityTracker.yVelocity / velocityTracker.xVelocity) < 0.6) || (downX > 0 && event.rawX - downX > ScreenUtils.getInstance().width / 6)) {
            // The closing swipe publishes the result, finishes and replaces the exit animation
            // with a slide.
            setActivityResult()
            finish()
            overridePendingTransition(R.anim.activity_anim_null, R.anim.slide_exit_from_left)
            swipeHandled = true
        }
    }

    override fun requestActivityFeature(): Int {
        return 64
    }

    /**
     * Back behaves like the close button: result, possible interstitial, then finish.
     */
    override fun onBackPressed() {
        setActivityResult()
        PushShowAdManager.showInterstitial(this)
        finish()
    }

    private fun clearShareData() {
        ValueStore.remove(mSharedMemoryId)
    }

    /**
     * The shared key is removed on every finish; the result list sits under a separate key, so the
     * caller can still read it.
     */
    override fun finish() {
        super.finish()
        clearShareData()
    }

    /**
     * From Android M the fullscreen flag is ORed onto the saved decor flags; older versions use
     * the window fullscreen flag instead.
     */
    private fun hideSystemUi() {
        val decorView = window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                    .FLAG_FULLSCREEN
            )
        }
    }

    /**
     * Only popular and category sources return data; other sources leave the result unset. The
     * list is copied into a new ArrayList under a "result_" key, so removing mSharedMemoryId in
     * finish does not touch it.
     */
    private fun setActivityResult() {
        if (fromSource == "source_from_popular" || fromSource == "source_from_category") {
            // 将当前浏览的数据放到内存中共享
            val momentList = arrayListOf<MomentWrap>().apply { addAll(viewModel.moments) }
            val sharedId = "result_" + mSharedMemoryId
            ValueStore.put(sharedId, momentList)
            val intent = Intent()
            intent.putExtra("result_moment_list_share_id", sharedId)
            intent.putExtra("result_source", fromSource)
            intent.putExtra("result_cur_sel_id", curSelId)
            intent.putExtra("result_ext_id", viewModel.uid)
            intent.putExtra("result_ext_next_id", viewModel.nextId)
            // 数据返回给调用页面
            setResult(Activity.RESULT_OK, intent)
        }
    }

    /**
     * For non-members an interstitial is shown 200 ms after page index 4, the fifth page, is
     * selected, and again each time that page is selected.
     */
    private fun showSplashIfNeeded() {
        val ids = AdIdConfig.admobIds
        val loginService = Axis.getService(LoginService::class.java)
        if (loginService != null && !loginService.isMember() && currentPos == 4) {
            ThreadUtil.postDelayed({ showSplashAd(ids) }, 200)
        }
    }
}
