/*
 * Shows one profile tab's moments (own videos, customized effects or favorites) in a three-column
 * grid with paged loading, tap-to-preview, owner-only deletion and video preloading. initView
 * reads the tab and uid arguments and builds the adapter and empty view. initData then connects
 * the view model's LiveData to onMomentsLoaded, onDeleteResult and onMomentPosted and requests the
 * first page, so it depends on initView having set the lateinit fields. The cursor field carries
 * paging state between loadMoments, onMomentsLoaded and onItemClick, and -1 marks the last page.
 * EventBus handlers reset or patch the list after login, logout, posting, deletion and favor
 * changes, but only when the list belongs to the current user.
 */
package com.ai.fly.user.homepage

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.login.LoginService
import com.ai.fly.material.home.MaterialHomeService
import com.ai.fly.user.R
import com.ai.fly.user.homepage.adapter.UserVideoAdapter
import com.ai.fly.user.homepage.widget.UserHomepageEmptyLayout
import com.ai.fly.video.VideoService
import com.ai.fly.view.CommonDialog
import com.bi.baseui.recyclerview.GridThreeSpanItemDecoration
import com.dralavo.arch.repository.DataFrom
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.templatemaker.MaterialComponentService
import com.dralavo.vod.manager.PlayerManager
import com.obdelia.luluchatchannel.widget.ChannelBaseRecyclerView
import loginevent.PayEvent
import loginevent.LogoutEvent
import momentevent.FavorStatusEvent
import event.MomentDeleteEvent
import postevent.PostVideoSuccessEvent
import moment.MomentListState
import app.channel.VideoListConverter
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.athena.core.axis.Axis
import kotlin.math.min

class UserVideoListFragment : BizBaseFragment() {

    /**
     * The tab value picks the loader in loadMoments, the source and enter strings in onItemClick,
     * and which events apply to this list.
     */
    companion object {
        const val KEY_UID = "key_uid"
        const val KEY_TAB = "key_tab"
        const val TAB_VIDEO_LIST = 0
        const val TAB_CUSTOMIZED_LIST = 1
        const val TAB_FAVOR_LIST = 2
    }

    /**
     * Defaults give the video tab, a uid of 0 (treated as the current user), and cursor 0, which
     * means the first page.
     */
    private var tab = 0
    private var uid: Long = 0
    private var cursor: Long = 0
    private var isSelf: Boolean = false

    private lateinit var adapter: UserVideoAdapter
    private lateinit var viewModel: UserHomepageViewModel
    private lateinit var emptyView: UserHomepageEmptyLayout
    /**
     * Looks the view up on every access, and requireView throws when there is no view, so this is
     * only usable while the fragment's view exists.
     */
    private val mRv get() = requireView().findViewById<ChannelBaseRecyclerView>(R.id.mRv)
    override fun getRootLayoutId(): Int {
        return R.layout.user_video_list_fragment
    }

    override fun initData() {
        viewModel.getMomentList().observe(this) { onMomentsLoaded(it) }
        viewModel.getMomentStatus().observe(this) { it?.let { onDeleteResult(it) } }
        viewModel.getRemovedMoment().observe(this) { onMomentPosted(it) }
        adapter.loadMoreModule.setOnLoadMoreListener { onLoadMore() }
        adapter.setOnItemClickListener { _, view, position -> onItemClick(view, position) }
        // Loads when a uid was given, or when a logged-out user should see the post guide;
        // otherwise a uid of 0 requests nothing.
        if (isPostGuideVisible() || uid > 0) {
            loadMoments(uid, tab, cursor)
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(UserHomepageViewModel::class.java)
        arguments?.let {
            tab = it.getInt(KEY_TAB, 0)
            uid = it.getLong(KEY_UID, 0)
        }
        // A missing uid (0) counts as the viewer's own homepage, as does a uid equal to the
        // logged-in one.
        isSelf =  uid == 0L || (uid == viewModel.getCurrentUid())

        emptyView = UserHomepageEmptyLayout(activity)
        emptyView.visibility = View.GONE
        emptyView.setTab(tab, isSelf)
        emptyView.setOnBtnGoClickListener(object : UserHomepageEmptyLayout.OnBtnGoClickListener {
            override fun onClick(type: Int) {
                // Type 0 opens the video category screen, type 1 opens the template background
                // category screen, and any other type is ignored.
                when (type) {
                    0 -> {
                        Axis.getService(MaterialHomeService::class.java)?.startCategoryActivity(activity,
                                "VIDEO",
                                "VIDEO")
                    }
                    1 -> {
                        Axis.getService(MaterialComponentService::class.java)?.launchTmpBgCategoryActivity(activity!!)
                    }
                    else -> {} //no-op
                }
            }
        })

        adapter = UserVideoAdapter("ME")
        adapter.setEmptyView(emptyView)
        adapter.loadMoreModule.loadMoreView = SimpleLoadMoreView()
        // Returning true consumes the long press and shows the delete dialog, but only on the
        // viewer's own video or customized tabs. Favorites and other users' lists return false and
        // get no dialog.
        adapter.setOnItemLongClickListener { _, _, position ->
            if (tab == TAB_VIDEO_LIST || tab == TAB_CUSTOMIZED_LIST) {
                if (isSelf) {
                    adapter.getItem(position)?.let { showDeleteDialog(it) }
                    return@setOnItemLongClickListener true
                }
            }
            return@setOnItemLongClickListener false
        }

        // Three spans match GridThreeSpanItemDecoration, which adds 1dp gaps.
        val layoutManager = GridLayoutManager(activity, 3)
        mRv.layoutManager = layoutManager
        mRv.adapter = adapter
        mRv.addItemDecoration(GridThreeSpanItemDecoration(DensityUtil.dpToPx(1f)))
    }

    override fun initListener() {
        super.initListener()
        mRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Preloads only once scrolling settles, so a fling does not start preloads for
                // rows that pass by quickly.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    prefetchVisibleVideos()
                }
            }
        })
    }

    private fun onItemClick(view: View, position: Int) {
        val item = adapter.getItem(position)
        if (activity == null)
            return
        // ArrayList(adapter.data) hands over a copy, so later adapter changes do not alter the
        // list given to the preview. Any tab other than 0 or 1 is reported as favorites.
        Axis.getService(VideoService::class.java)?.startVideoPreviewActivity(
                requireActivity(),
                view,
                ArrayList(adapter.data),
                item.lMomId,
                uid,
                when (tab) {
                    TAB_VIDEO_LIST -> "source_from_me"
                    TAB_CUSTOMIZED_LIST -> "source_from_customized_effect"
                    else -> "source_from_favor"
                },
                when (tab) {
                    TAB_VIDEO_LIST -> "enter_from_me"
                    TAB_CUSTOMIZED_LIST -> "enter_from_customized_effect"
                    else -> "enter_from_favor"
                },
                cursor
        )
    }

    private fun onLoadMore() {
        loadMoments(uid, tab, cursor)
    }

    /**
     * States other than success and error, such as loading, show nothing.
     */
    private fun onDeleteResult(result: LoadState) {
        when (result.state) {
            LoadState.STATE_SUCCESS -> {
                ToastUtil.showToast(R.string.delete_success)
            }
            LoadState.STATE_ERROR -> {
                ToastUtil.showToast(R.string.delete_failure)
            }
        }
    }

    /**
     * A null rsp with offset 0 means the first page failed, and only a network failure shows the
     * empty view. A null rsp with a later offset marks load-more as failed so it can be retried. A
     * first page replaces the data even when empty, while a later page is appended only when it
     * has items.
     */
    private fun onMomentsLoaded(result: MomentListState) {
        if (result.rsp == null) {
            if (result.offset == 0L) {
                if (result.dataFrom == DataFrom.NET) {
                    emptyView.visibility = View.VISIBLE
                }
            } else {
                emptyView.visibility = View.GONE
                adapter.loadMoreModule.loadMoreFail()
            }
        } else {
            if (result.rsp.isNotEmpty() || result.offset == 0L) {
                if (result.offset == 0L) {
                    // toMutableList gives the adapter its own mutable list, which addData and
                    // remove later change.
                    adapter.setNewData(result.rsp.toMutableList())
                    if (result.dataFrom == DataFrom.NET) {
                        prefetchVisibleVideos()
                    }
                } else {
                    adapter.addData(result.rsp)
                }
            }
            // A nextCursor of -1 stops further load-more calls. Any other value lets the next
            // scroll to the bottom request a page.
            if (result.nextCursor == -1L) {
                adapter.loadMoreModule.loadMoreEnd()
            } else {
                adapter.loadMoreModule.loadMoreComplete()
            }
            // Example: nextCursor 20 makes onLoadMore request from 20, while -1 makes loadMoments
            // end paging on tabs 0 and 1 without a request.
            cursor = result.nextCursor.toLong()
        }
        // Skipped only for a failed first page that did not come from the network, so a cache miss
        // leaves the empty view as it was until the network answer arrives.
        if (!(result.rsp == null && result.offset == 0L && result.dataFrom != DataFrom.NET)) {
            updateEmptyView()
        }
    }

    private fun updateEmptyView() {
        val count = adapter.data.size
        if (count != 0) {
            emptyView.visibility = View.GONE
        } else {
            emptyView.visibility = View.VISIBLE
        }
    }

    /**
     * True only when the AB flag postMoment is 1 and the user is not logged in. A missing
     * ABTestService gives false, while a missing LoginService counts as logged out.
     */
    private fun isPostGuideVisible(): Boolean {
        val curAbInfo = Axis.getService(ABTestService::class.java)?.getCurAbInfo()
        return if (curAbInfo?.postMoment == 1 && !(Axis.getService(LoginService::class.java)?.isLogin == true)) {
            true
        } else {
            false
        }
    }

    /**
     * Fed by the view model's removed-moment LiveData. It only changes the viewer's own
     * non-favorite lists.
     */
    private fun onMomentPosted(momentWrap: MomentWrap?) {
        if (momentWrap != null) {
            if (tab != TAB_FAVOR_LIST && isSelf) {
                removeMoment(momentWrap)
            }
        }
    }

    /**
     * Removes only the first item with a matching lMomId, and refreshes the empty view even when
     * nothing matched.
     */
    private fun removeMoment(momentWrap: MomentWrap) {
        var isFind = false
        for ((index, momentWrap1) in adapter.data.withIndex()) {
            if (momentWrap1.lMomId == momentWrap.lMomId) {
                adapter.remove(index)
                Log.d("UserVideo", "remove video index=$index")
                isFind = true
                break
            }
        }
        updateEmptyView()
        Log.d("UserVideo", "remove video find=$isFind")
    }

    /**
     * Example: first 4, last 11, size 30 gives min(30, min(11, 9)) = 9, so items 4 to 8 are
     * preloaded. When both positions are 0 with size 12, the end becomes 5.
     */
    private fun prefetchVisibleVideos() {
        val firstVisibleItemPosition = mRv.firstVisibleItemPosition()
        var lastVisibleItemPosition = mRv.lastVisibleItemPosition()
        val size = adapter.data.size
        // Preload at most five items starting from the first visible one
        lastVisibleItemPosition = min(size, min(if (firstVisibleItemPosition == 0 && lastVisibleItemPosition == 0) {
            min(size, 5)
        } else lastVisibleItemPosition, firstVisibleItemPosition + 5))
        // A position of -1 or an empty range means there is nothing to preload.
        if (firstVisibleItemPosition == -1 || lastVisibleItemPosition == -1 || firstVisibleItemPosition >= lastVisibleItemPosition) return
        // subList excludes its end index, so the item at lastVisibleItemPosition is not preloaded.
        adapter.data?.subList(firstVisibleItemPosition, lastVisibleItemPosition)?.let {
            VideoListConverter.convert(it)
        }?.let {
            // Unpauses the player before preload.
            PlayerManager.getInstance().setPaused(false)
            PlayerManager.getInstance().preload(it.toList())
        }
    }

    /**
     * A negative uid loads nothing, while 0 is still passed to the view model.
     */
    private fun loadMoments(uid: Long, tab: Int, cursor: Long) {
        if (uid < 0) return
        when (tab) {
            TAB_VIDEO_LIST -> {
                // A cursor of -1 ends paging without a request. The favorites tab has no such
                // check and always requests.
                if (cursor == -1L) {
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.loadMoreModule.loadMoreEnd()
                } else {
                    viewModel.loadMoments(uid, cursor)
                }
            }
            TAB_CUSTOMIZED_LIST -> {
                if (cursor == -1L) {
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.loadMoreModule.loadMoreEnd()
                } else {
                    viewModel.loadCustomizedMoments(uid, cursor)
                }
            }
            TAB_FAVOR_LIST -> viewModel.loadFavorMomentList(uid, cursor)
        }
    }

    private fun showDeleteDialog(momentWrap: MomentWrap) {
        // Skips the dialog when the activity is gone or closing.
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
            val dialog = CommonDialog(activity)
            dialog.setNegativeButton(R.string.btn_cancel)
            dialog.setPositiveButton(R.string.btn_ok)
            dialog.setMessage(R.string.delete_video_dialog_msg)
            dialog.setOnClickListener(DialogInterface.OnClickListener { dialogInterface, i ->
                when (i) {
                    // Button 1 is OK and asks the view model to delete. The result comes back
                    // through getMomentStatus as a toast. Button 0 is cancel.
                    1 -> {
                        dialogInterface.dismiss()
                        viewModel.removeMoment(momentWrap)
                    }
                    0 -> dialogInterface.dismiss()
                }
            })
            dialog.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregister in onDestroy so the bus does not keep the
        // fragment after it is destroyed.
        EventBus.getDefault().register(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Releases the player used by prefetchVisibleVideos.
        PlayerManager.getInstance().release()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PayEvent) {
        Log.d("UserVideo", "login success curr uid=$uid, isSelf=$isSelf")
        if (!isSelf)
            return
        cursor = 0
        uid = event.userProfile?.tBase?.lUid ?: 0
        loadMoments(uid, tab, 0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LogoutEvent) {
        Log.d("UserVideo", "logout curr uid=$uid, isSelf=$isSelf")
        if (!isSelf)
            return
        cursor = 0
        uid = 0
        adapter.setNewData(ArrayList())
        if (isPostGuideVisible()) {
            loadMoments(uid, tab, cursor)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PostVideoSuccessEvent) {
        if (tab != TAB_FAVOR_LIST && isSelf) {
            Log.d("UserVideo", "PostVideoSuccess event")
            cursor = 0
            loadMoments(uid, tab, 0)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MomentDeleteEvent) {
        if (tab != TAB_FAVOR_LIST && isSelf && event.delete) {
            event.moment?.let {
                removeMoment(it)
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: FavorStatusEvent) {
        if (tab == TAB_FAVOR_LIST && isSelf) {
            if (event.isFavor) {
                Log.d("UserVideo", "FavorMomentStatusSuccess favor")
                event.momentWrap?.let { adapter.addData(0, it) }
            } else {
                for ((index, momentWrap) in adapter.data.withIndex()) {
                    if (momentWrap?.lMomId == event.momentWrap?.lMomId) {
                        Log.d("UserVideo", "FavorMomentStatusSuccess index=$index")
                        adapter.remove(index)
                        return
                    }
                }
            }
        }

    }
}
