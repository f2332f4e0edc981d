/*
 * Drives a paged, swipeable video preview list for one ViewModel lifetime. loadByFromSource picks
 * one of several backend requests from fromSource. Inside each request's map step, mergeMoments
 * folds the new page into the shared moments list and its key sets under momentsLock, and the
 * result callback then publishes that visible list through momentListLive and paging status
 * through loadState. Detail loads (observeMoment), EventBus deletions (removeMoment then
 * removeSelMoment) and addMoments edit the same locked list, so every path shows the same kinds of
 * entries. The EventBus registration made in init is undone in onCleared.
 */
package com.ai.fly.video.preview

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.wup.VF.CompositeMomReq
import com.ai.fly.base.wup.VF.CompositeMomRsp
import com.ai.fly.base.wup.VF.FavorMomentListRsp
import com.ai.fly.base.wup.VF.MomentDetailRsp
import com.ai.fly.base.wup.VF.MomentListRsp
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.base.wup.VF.RemoveMomentRsp
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.common.mvvm.SingleLiveEvent
import com.ai.fly.login.LoginService
import com.ai.fly.utils.CommonUtils2
import com.ai.fly.video.MomentListUtil
import com.ai.fly.video.R
import com.ai.fly.video.VideoService
import com.ai.fly.video.VideoServiceImpl
import com.ai.fly.video.preview.guide.GuidePresenter
import com.bi.basesdk.http.exception.ServerException
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.ViewModelResult
import com.dralavo.log.Logger
import com.dralavo.log.Logger2
import com.dralavo.net.wup.converter.WupResponse
import com.dralavo.templatemaker.MaterialComponentService
import event.MomentDeleteEvent
import event.MomentSelectEvent
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import java.net.ConnectException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import model.PageState
import model.VideoCategoryList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import resource.Resource
import retrofit2.HttpException
import tv.athena.core.axis.Axis

class VideoPreviewViewModel(context: Application) : BaseAndroidViewModel(context) {
    /**
     * 新手引导
     */
    var guide: GuidePresenter? = null
        /**
         * Assigned only by bindGuide, which replaces any earlier presenter.
         */
        private set
    private val app: Application = context
    private var disposable: LoadingDialogController? = null
    val detailFailed: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Set by loadMomentDetail and cleared at the start of onMomentDetailResult, so only one detail
     * request runs at a time.
     */
    private var detailLoading = false
    val stateEvent = SingleLiveEvent<LoadState>()
    val loadState = MutableLiveData<PageState>()
    val deleteState = SingleLiveEvent<LoadState>()

    /**
     * Chooses which request loadByFromSource issues; a value that matches no branch there makes it
     * fetch nothing.
     */
    var fromSource: String = "source_from_popular"
    var enterFrom: String = "enter_from_push"

    var uid: Long = 0
    /**
     * Paging cursor. Starting at -1 makes hasNoMore() true, so loadByFromSource() does nothing
     * until a caller sets a non-negative cursor. Each successful page overwrites it with the
     * server's next cursor.
     */
    var nextId: Long = -1
    val selectedMoment: MutableLiveData<MomentWrap> = MutableLiveData()
    private val videoService = Axis.getService(VideoService::class.java) as VideoServiceImpl
    private val loginService = Axis.getService(LoginService::class.java)
    val momentListLive = MutableLiveData<List<MomentWrap>>()
    val scrollPositionLive = MutableLiveData<Int>()
    /**
     * 需要置顶显示的动态ID
     */
    var pinnedMomentId = 0L

    /**
     * 完整的过滤列表
     */
    var moments: MutableList<MomentWrap> = ArrayList()
        private set

    /**
     * 已加入列表的动态ID
     */
    private val momentIds = HashSet<Long>()
    /**
     * Ad keys already in the list: sJumpUrl for type 1 operation ads, and the hashCode string of
     * tPlatAd for type 2 platform ads.
     */
    private val seenKeys = HashSet<String>()
    /**
     * Guards moments, momentIds and seenKeys, which are changed by the map step of page requests
     * and also by addMoments, prependMoment and removeMomentFromList.
     */
    private val momentsLock = Any()

    /**
     * 连续没有新增数据的拉取次数
     */
    private var emptyPageCount = 0

    /**
     * Returns the list currently shown, or a new empty list before anything has been published.
     */
    val momentsValue: List<MomentWrap>
        get() = momentListLive.value ?: ArrayList()

    init {
        // Both @Subscribe handlers below are delivered on the main thread; onCleared unregisters
        // this object.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MomentSelectEvent) {
        // A null moment maps to -1, so both a missing moment and a negative iType are ignored.
        if ((event.moment?.iType ?: -1) < 0) return
        selectedMoment.value = event.moment
    }

    fun loadMomentDetail(momentId: Long) {
        // A repeated call while a request is in flight re-posts loading and sends no second
        // request.
        if (!detailLoading) {
            detailLoading = true
            stateEvent.postValue(LoadState.loading)
            newCall(videoService.getMomentDetail(momentId)) { result -> onMomentDetailResult(result) }
        } else {
            stateEvent.postValue(LoadState.loading)
        }
    }

    fun getMomentList(uid: Long, category: Int, lNextId: Long) {
        // Set synchronously, so isLoadingState() turns true at once and a second
        // loadByFromSource() returns early until the callback replaces this state.
        loadState.value = PageState.loading()
        Logger2.info("VideoPreviewViewModel", "获取热门视频成功$nextId,类型:$category,uid:$uid")
        // The map step swaps the page in vMomWrap for the whole merged, filtered list. The
        // callback therefore publishes the complete list, not only the new page.
        val observable = videoService.getMomentList(uid, category, lNextId, true)
            .map { result ->
                result.data?.let { rsp ->
                    rsp.vMomWrap = (mergeMoments(rsp.vMomWrap) as? ArrayList<MomentWrap>) ?: ArrayList()
                }
                result
            }
        newCall(observable) { result -> onMomentListResult(result) }
    }

    fun getFavorMomentList(uid: Long, nextId: Long) {
        loadState.value = PageState.loading()
        Logger2.info("VideoPreviewViewModel", "获点赞视频成功${this.nextId},uid:$uid")
        val observable = videoService.getFavorMomentList(uid, nextId, true)
            .map { result ->
                result.data?.let { rsp ->
                    rsp.vMomWrap = (mergeMoments(rsp.vMomWrap) as? ArrayList<MomentWrap>) ?: ArrayList()
                }
                result
            }
        newCall(observable) { result -> onFavorResult(result) }
    }

    fun getCustomTmpMomentList(uid: Long, lNextId: Long) {
        loadState.value = PageState.loading()
        val req = CompositeMomReq().apply {
            lId = uid
            this.lNextId = lNextId
            tId = Axis.getService(LoginService::class.java)?.getUserId()
        }
        val getCompositeMom = (Axis.getService(MaterialComponentService::class.java))?.getCompositeMom(req)
        val observable = getCompositeMom?.map { result ->
            result.data?.let { rsp ->
                rsp.vMomWrap = (mergeMoments(rsp.vMomWrap) as? ArrayList<MomentWrap>) ?: ArrayList()
            }
            result
        }
        newCall(observable) { result -> onCompositeResult(result) }
    }

    fun getVideoListByCate(lNextId: Long, categoryId: Int) {
        loadState.value = PageState.loading()
        Logger2.log("VideoPreviewViewModel", "获取动态分类（视频合集）列表成功$nextId,categoryId:$categoryId")
        // Rebuilds the Resource so that the category metadata, dataFrom and throwable are kept and
        // only the items are replaced by the merged list.
        val observable = videoService.getVideoListByCategory(lNextId, categoryId, false)
            .map { result ->
                val rsp = result.data
                return@map Resource(
                    result.dataFrom, rsp?.let {
                            VideoCategoryList(
                                it.categoryId,
                                it.nextId,
                                it.title,
                                it.desc,
                                mergeMoments(it.items)
                            )
                        },
                    result.throwable
                )
            }
        newCall(observable) { result -> onVideoListResult(result) }
    }

    fun loadByFromSource() {
        // Checked before the loading guard, so an exhausted list reports finished(true) even while
        // a request is still pending.
        if (hasNoMore()) {
            loadState.value = PageState.finished(true)
            return
        }
        if (isLoadingState()) {
            return
        }
        // Unknown sources fetch nothing. For "source_from_category", `uid` carries the category ID and is
        // narrowed to Int.
        when (fromSource) {
            "source_from_custom_tmp" -> getCustomTmpMomentList(uid, nextId)
            "source_from_me" -> getMomentList(uid, 1, nextId)
            "source_from_popular" -> getMomentList(uid, 2, nextId)
            "source_from_customized_effect" -> getMomentList(uid, 3, nextId)
            "source_from_category" -> getVideoListByCate(nextId, uid.toInt())
            "source_from_favor" -> getFavorMomentList(uid, nextId)
        }
    }

    fun bindGuide(activity: FragmentActivity?, pager: ViewPager2?, source: String?) {
        guide = GuidePresenter(activity, pager, source)
    }

    /**
     * 是否还有更多数据，以下情况都会判定为无更多数据
     * - 已经获取到nextId为负数
     * - 连续3次拉取过滤后都没有新增数据
     */
    fun hasNoMore(): Boolean {
        // For example, three pages in a row whose merge leaves the list size unchanged push
        // emptyPageCount to 3, and paging stops even though nextId is still non-negative.
        return nextId < 0 || emptyPageCount >= 3
    }

    fun isLoadingState(): Boolean {
        // Treats state code 0 as an in-flight request; a null value, before any load, counts as
        // not loading.
        return loadState.value?.state == 0
    }

    /**
     * Connection, TLS, DNS, HTTP-status and server exceptions get the generic network tip; any
     * other error is passed on as is.
     */
    fun isNetworkError(error: Throwable?): Boolean {
        return when (error) {
            is HttpException -> true
            is ServerException -> true
            is ConnectException -> true
            is SSLHandshakeException -> true
            is UnknownHostException -> true
            else -> false
        }
    }

    fun observeMoment(moment: MomentWrap) {
        // Wraps prependMoment in an Observable so that the list edit goes through newCall and
        // reaches the UI through onEmitResult, like the page requests.
        val observable = Observable.create(ObservableOnSubscribe<List<MomentWrap>> { emitter ->
            emitter.onNext(prependMoment(moment))
            emitter.onComplete()
        })
        newCall(observable) { result ->
            onEmitResult(result)
        }
    }

    private fun onCompositeResult(result: ViewModelResult<WupResponse<CompositeMomRsp>>?) {
        // Unlike the other list callbacks, this one looks for an error only in result.error.
        result?.data?.data?.let { rsp ->
            nextId = rsp.lNextId
            momentListLive.setValue(rsp.vMomWrap)
            // A negative cursor from the server marks this page as the last.
            loadState.setValue(PageState.finished(nextId < 0))
        } ?: if (isNetworkError(result?.error)) {
            val message = app.resources.getString(R.string.net_error_tip)
            loadState.setValue(PageState.errorMessage(message))
        } else {
            loadState.setValue(PageState.error(result?.error))
        }
    }

    private fun onFavorResult(result: ViewModelResult<Resource<FavorMomentListRsp>>?) {
        result?.data?.data?.let { rsp ->
            nextId = rsp.lNextId
            Logger2.log("VideoPreviewViewModel", "获点赞视频成功$nextId,更多数据个数:${rsp.vMomWrap?.size}")
            momentListLive.setValue(rsp.vMomWrap)
            loadState.setValue(PageState.finished(nextId < 0))
        } ?: run {
            // A failure can arrive either as the call's error or as the throwable carried inside
            // the Resource; the call's error wins.
            val error = result?.error ?: result?.data?.throwable
            Logger2.error("VideoPreviewViewModel", "获点赞视频失败", error)
            if (isNetworkError(error)) {
                val message = app.resources.getString(R.string.net_error_tip)
                loadState.value = PageState.errorMessage(message)
            } else {
                loadState.value = PageState.error(error)
            }
        }
    }

    private fun onMomentDetailResult(result: ViewModelResult<WupResponse<MomentDetailRsp>>?) {
        // Cleared before inspecting the result, so a failure or negative code still lets the next
        // loadMomentDetail send a request.
        detailLoading = false
        result?.data?.let { rsp ->
            if (rsp.code < 0) {
                detailFailed.setValue(true)
                Logger.tagged("VideoPreviewViewModel").log(result.error, "getMomentDetail ${rsp.code}")
                return
            }
            // Success is posted even when the response has no moment to prepend.
            rsp.data?.tMomWrap?.let { observeMoment(it) }
            stateEvent.postValue(LoadState.success)
        } ?: run {
            val tip = if (isNetworkError(result?.error)) {
                app.resources.getString(R.string.net_error_tip)
            } else {
                app.getString(R.string.app_load_failed)
            }
            Logger.tagged("VideoPreviewViewModel").log(result?.error, "getMomentDetail $tip")
            stateEvent.postValue(LoadState.error(tip))
        }
    }

    private fun onMomentListResult(result: ViewModelResult<Resource<MomentListRsp>>?) {
        result?.data?.data?.let { rsp ->
            nextId = rsp.lNextId
            Logger2.info("VideoPreviewViewModel", "获取热门视频成功$nextId,更多数据个数:${rsp.vMomWrap?.size}")
            momentListLive.setValue(rsp.vMomWrap)
            loadState.setValue(PageState.finished(nextId < 0))
        } ?: run {
            val error = result?.error ?: result?.data?.throwable
            Logger2.error("VideoPreviewViewModel", "获取热门视频失败", error)
            if (isNetworkError(error)) {
                val message = app.resources.getString(R.string.net_error_tip)
                loadState.value = PageState.errorMessage(message)
            } else {
                loadState.value = PageState.error(error)
            }
        }
    }

    private fun onVideoListResult(result: ViewModelResult<Resource<VideoCategoryList>>?) {
        result?.data?.data?.let { rsp ->
            nextId = rsp.nextId
            Logger2.log("VideoPreviewViewModel", "获取动态分类（视频合集）列表$nextId,更多数据个数:${rsp.items?.size}")
            momentListLive.setValue(rsp.items)
            loadState.setValue(PageState.finished(nextId < 0))
        } ?: run {
            val error = result?.error ?: result?.data?.throwable
            Logger2.error("VideoPreviewViewModel", "获取动态分类（视频合集）列表", error)
            if (isNetworkError(error)) {
                val message = app.resources.getString(R.string.net_error_tip)
                loadState.value = PageState.errorMessage(message)
            } else {
                loadState.value = PageState.error(error)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
        // Hides the dialog controller if one was assigned.
        disposable?.hide()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MomentDeleteEvent) {
        // Cancelled delete events are ignored.
        if (!event.cancelled) {
            event.moment?.let { removeMoment(it) }
        }
    }

    fun removeMoment(moment: MomentWrap) {
        val state = deleteState.value
        // Returns early while the current delete state carries the STATE_LOADING code.
        if (state?.state == LoadState.STATE_LOADING) {
            return
        }
        deleteState.setValue(LoadState.deleting)
        val observable = videoService.removeMoment(moment.lMomId)
        newCall(observable) { result -> onRemoveMomentResult(moment, result) }
    }

    private fun onRemoveMomentResult(moment: MomentWrap, result: ViewModelResult<WupResponse<RemoveMomentRsp>>?) {
        result?.data?.let {
            // Only code 0 counts as success; any other code, or no response, falls through to the
            // failure tip below.
            if (it.code == 0) {
                deleteState.setValue(LoadState.success)
                removeSelMoment(moment)
                return
            }
        }
        // Uses the server's sMsg when there is one, otherwise the local delete-failure string.
        val tip = result?.data?.data?.sMsg ?: app.getString(R.string.delete_failure)

        Logger.tagged("VideoPreviewViewModel").log(result?.error, "removeMoment$tip")
        deleteState.setValue(LoadState.error(tip))
    }

    fun removeSelMoment(moment: MomentWrap) {
        val flow = Observable.just(moment)
            .map { removeMomentFromList(it) }
        newCall(flow) { result -> onRemoveSelResult(result) }
    }

    private fun removeMomentFromList(moment: MomentWrap): List<MomentWrap> {
        return synchronized(momentsLock) {
            // Removes by MomentWrap equality. Only momentIds is updated afterwards; ad keys in
            // seenKeys stay.
            if (!moments.remove(moment)) {
                throw Exception("remove error no find moment")
            }
            momentIds.remove(moment.lMomId)
            filterFeedItems(moments)
        }
    }

    private fun onRemoveSelResult(result: ViewModelResult<List<MomentWrap>>?) {
        result?.data?.let {
            momentListLive.value = it
        }
    }

    fun addMoments(newMoments: List<MomentWrap>, selectedId: Long) {
        synchronized(momentsLock) {
            // Replaces moments with only those new entries whose keys are unseen; earlier entries
            // are dropped from moments while their keys stay in the sets. For example, with
            // momentIds holding {5} and new video ids [5, 7], moments becomes [7].
            moments = newMoments.filterTo(ArrayList()) {
                when (it.iWrapType) {
                    0 -> {
                        val unique = momentIds.contains(it.lMomId).not()
                        if (unique) {
                            momentIds.add(it.lMomId)
                        }
                        unique
                    }
                    1 -> {
                        // Type 1 entries need a non-null tOperAd and are deduplicated by its
                        // sJumpUrl; type 2 entries need a non-null tPlatAd and are keyed by its
                        // hash string.
                        val unique = it.tOperAd != null && seenKeys.contains(it.tOperAd.sJumpUrl).not()
                        if (unique) {
                            seenKeys.add(it.tOperAd.sJumpUrl)
                        }
                        unique
                    }
                    2 -> {
                        val unique = it.tPlatAd != null && seenKeys.contains(it.tPlatAd.hashCode().toString()).not()
                        if (unique) {
                            seenKeys.add(it.tPlatAd.hashCode().toString())
                        }
                        unique
                    }
                    else -> {
                        //跳过不支持的类型
                        false
                    }
                }
            }
            momentListLive.value = moments.filter { isVisibleMoment(it) }.toMutableList()

            // The index is searched in the visible list, so it matches the pager position; -1 (not
            // found) becomes 0 in setScrollPosition.
            var scrollTo = momentListLive.value?.indexOfFirst { moment ->
                moment.lMomId == selectedId
            } ?: -1
            setScrollPosition(scrollTo)
        }
    }

    fun setScrollPosition(scrollTo: Int) {
        // Any negative index is clamped to the first page.
        scrollPositionLive.value = if (scrollTo < 0) 0 else scrollTo
    }

    fun isVisibleMoment(it: MomentWrap): Boolean = when (it.iWrapType) {
        // Videos (type 0) always show, operation ads (type 1) show only when their iType is 2, and
        // platform ads (type 2) and other types never show.
        1 -> it.tOperAd?.iType == 2
        0 -> true
        else -> false
    }

    /**
     * Merges a fetched page into moments and returns the visible list, with the pinned moment
     * first.
     */
    private fun mergeMoments(appended: List<MomentWrap>): List<MomentWrap> {
        return synchronized(momentsLock) {
            //记录原来的列表大小，过滤后大小有变化则认为这次拉取到了新数据
            val preSize = moments.size
            moments = MomentListUtil.filterMoments(false, appended.toMutableList(), moments, momentIds, seenKeys).filterNotNull().toMutableList()
            //如果从后台拉取的数据，过滤后的条数有变化，认为这是一次“有效”的拉取，否则累计一次“无效”拉取
            if (appended.isEmpty() || preSize == moments.size) {
                emptyPageCount++
            } else {
                emptyPageCount = 0
            }
            // Rebuilds both key sets from the merged list so they hold exactly the keys of the
            // entries now kept.
            momentIds.clear()
            seenKeys.clear()
            moments.forEach {
                when (it.iWrapType) {
                    0 -> momentIds.add(it.lMomId)
                    1 -> {
                        if (it.tOperAd != null) seenKeys.add(it.tOperAd.sJumpUrl)
                    }
                    2 -> {
                        if (it.tPlatAd != null) seenKeys.add(it.tPlatAd.hashCode().toString())
                    }
                }
            }
            var result = filterFeedItems(moments)
            // Moves the pinned moment only in the returned visible list; its position in moments
            // is unchanged. A value of 0 or less disables pinning.
            if (pinnedMomentId > 0) {
                var extended = result.firstOrNull {
                    it.lMomId == pinnedMomentId
                }
                //如果列表里有该条目，将它移到第一条
                if (extended != null) {
                    result.remove(extended)
                    result.add(0, extended)
                }
            }
            result
        }
    }

    private fun prependMoment(showMoment: MomentWrap): List<MomentWrap> {
        return synchronized(momentsLock) {
            // Drops any video with the same id before inserting at the head, so the shown moment
            // appears once and first.
            moments.removeAll { it.iWrapType == 0 && it.lMomId == showMoment.lMomId }
            moments.add(0, showMoment)
            momentIds.add(showMoment.lMomId)
            return@synchronized filterFeedItems(moments)
        }
    }

    private fun onEmitResult(result: ViewModelResult<List<MomentWrap>>?) {
        result?.data?.let {
            momentListLive.setValue(it)
        }
    }

    /**
     * 过滤不支持的类型
     */
    fun filterFeedItems(list: List<MomentWrap>): MutableList<MomentWrap> {
        // Load, delete and prepend paths keep what addMoments shows: videos and referral ads.
        return list.filter { isVisibleMoment(it) }.toMutableList()
    }

    //-----------------功能区----------------
    /**
     * 是否开放上传入口
     */
    fun isPostMomentAllowed(deviceId: String?): Boolean {
        // Requires the A/B switch, a non-empty deviceId argument and that argument containing this
        // device's id from CommonUtils2 (a substring match, not equality).
        return isPostMomentAbEnabled() && deviceId.isNullOrEmpty().not()
                && (deviceId?.contains(CommonUtils2.getDeviceId())?:false)
    }

    /**
     * 是否开放投稿功能(注意，该功能仅在未登录时开放)
     * @return 开放投稿返回true否则返回false
     */
    fun isPostMomentAbEnabled(): Boolean {
        val abTestService = Axis.getService(ABTestService::class.java)
        val info = abTestService?.getCurAbInfo()
        // Enabled only when A/B info exists with postMoment == 1 and the user is not logged in. A
        // missing LoginService counts as not logged in, because only an explicit true blocks the
        // feature.
        val isEnable = info != null && info.postMoment == 1 &&
                Axis.getService(LoginService::class.java)?.isLogin() != true
        return isEnable
    }

    companion object
}
