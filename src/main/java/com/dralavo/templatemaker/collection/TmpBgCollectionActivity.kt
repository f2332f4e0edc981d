/*
 * Shows one background collection as a paged two-column grid of moments, opens a preview when a
 * moment is tapped, and lets the user build a template from the collection's background. Page
 * loads go through loadMoments to TmpBgCollectionViewModel, and observeMomentResult either
 * replaces or appends the adapter data. The shared cursor nextId is reset by pull-to-refresh,
 * advanced by each response, and overwritten by a returned share result. The make button runs a
 * chain: permission check, then the download through the view model, whose loadStatusLiveData
 * drives a progress dialog and analytics, then the media picker on completion, and finally
 * onActivityResult, which builds a TemplateSessionConfig and starts TemplateMakerLauncher.
 */
package com.dralavo.templatemaker.collection

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewStub
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.commopt.PhpStatisticsService
import com.ai.fly.utils.ValueStore
import com.ai.fly.video.VideoService
import com.dralavo.widget.recyclerview.GridItemDecoration
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.storage.downloader.RequestException
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.TemplateMakerLauncher
import com.dralavo.templatemaker.bean.ComponentResLoadStatus
import com.dralavo.templatemaker.bean.EffectConfig
import com.dralavo.templatemaker.bean.IVideoData
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import com.dralavo.templatemaker.bean.TmpBgVideo
import com.dralavo.templatemaker.download.ComponentDownloadService
import com.dralavo.widget.MultiStatusView
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bimodule.resourceselector.resource.ResourceSelector
import com.yy.bimodule.resourceselector.resource.filter.DurationSelectableFilter
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter
import analytics.Analytics
import tv.athena.core.axis.Axis
import kotlin.math.max

class TmpBgCollectionActivity : BizBaseActivity() {

    /**
     * Stays null until showStatusView first inflates the ViewStub; after that the same instance is
     * only shown or hidden.
     */
    private var statusView: MultiStatusView? = null

    private var adapter: TmpBgCollectionAdapter? = null

    /**
     * Paging cursor sent with every request: 0 asks for the first page, which replaces the list,
     * and any other value appends. It is taken from the response's lNextId, and a negative value
     * means no more pages.
     */
    private var nextId = 0L

    /**
     * Each of these getters calls findViewById on every access instead of caching the view.
     */
    private val toolbarView get() = findViewById<Toolbar>(R.id.toolbarView)
    private val makeBgIv get() = findViewById<View>(R.id.makeBgIv)
    private val refreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
    private val contentRecyclerView get() = findViewById<RecyclerView>(R.id.contentRecyclerView)
    private val multiStatusViewStub get() = findViewById<ViewStub>(R.id.multiStatusViewStub)

    companion object {

        // The key "collection_title" carries the whole IVideoData object, not just a title.
        // initData reads it back with getSerializableExtra, so the object must be Serializable.
        @JvmStatic
        fun start(context: Context, categoryId: String?, videoData: IVideoData) {
            context.startActivity(Intent(context, TmpBgCollectionActivity::class.java)
                .putExtra("collection_title", videoData)
                .putExtra("category_id", categoryId))
        }
    }

    private var categoryId: String? = null
    private var collectionVideo: IVideoData? = null

    private var progressDialog: CommonProgressDialog? = null

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(TmpBgCollectionViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tmpbg_collection
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Reads the same two keys that start() writes.
        categoryId = intent.getStringExtra("category_id")
        collectionVideo =
            intent.getSerializableExtra("collection_title") as IVideoData?
        if ((collectionVideo?.id() ?: -1L) <= 0L) {
            // Reached when the extra is missing, has no id, or has an id of zero or below; a null
            // id becomes -1, for example. The screen closes before any request is made.
            ToastUtil.showText("collection Id error")
            finish()
            return
        }
        toolbarView.setTitle(collectionVideo?.title())
        // nextId is still 0 here, so the response is handled as a first page.
        showLoadingView()
        loadMoments()
    }

    override fun initListener() {
        // Listeners are attached through adapter?, so they only take effect if initView has
        // already created the adapter.
        adapter?.setOnItemClickListener { _, _, position ->
            adapter?.let {
                if (it.getItem(position) != null) {
                    // Passes the full current list, the tapped moment's lMomId, the collection id
                    // and the current nextId, so the preview can keep paging from where this grid
                    // stopped.
                    Axis.getService(VideoService::class.java)?.startVideoPreviewActivity(
                        this,
                        it.data,
                        it.getItem(position)?.lMomId ?: 0,
                        collectionVideo?.id() ?: 0,
                        "source_from_custom_tmp",
                        "enter_from_tmp_collection_List",
                        nextId,
                    )
                }
            }
        }
        // Only acts when the collection object is a TmpBgVideo; any other IVideoData makes the
        // button do nothing.
        makeBgIv.setOnClickListener {
            (collectionVideo as? TmpBgVideo)?.let {
                makeWithPermission(it)
                reportMakeClick()
            }
        }
        refreshLayout.setOnRefreshListener {
            // Resetting the cursor first makes the response go down the first-page branch of
            // observeMomentResult, which replaces the list instead of appending to it.
            nextId = 0
            showLoadingView()
            loadMoments()
        }
        // Load-more requests reuse the current nextId, so they continue from the last page
        // received.
        adapter?.setOnLoadMoreListener({
            loadMoments()
        }, contentRecyclerView)

        observeMomentResult()

        // One observer handles every download state for the task held in
        // viewModel.currentTaskPair; the status codes are labelled by the comments on each branch.
        viewModel.loadStatusLiveData.observe(
            this,
            object : Observer<ComponentResLoadStatus> {

                // Belongs to this observer instance. It is set in the prepare branch and read by
                // the complete, error and cancel branches to time the download.
                var startTime: Long = 0

                override fun onChanged(resLoadStatus: ComponentResLoadStatus) {

                    when (resLoadStatus.status) {

                        // progress
                        1 -> {
                            // Progress arrives as a fraction: 0.37 becomes 37. updateProgress
                            // never lowers the bar, so a value below the 5 set on prepare has no
                            // visible effect.
                            val progress = (resLoadStatus.progress * 100).toInt()
                            updateProgress(progress)
                        }

                        // complete
                        0 -> {
                            dismissProgressDialog()
                            val tmpBgVideo = viewModel.currentTaskPair?.first

                            tmpBgVideo?.run {
                                // Whole seconds, truncated: 2500 ms gives 2. A download that
                                // finishes in under one second gives 0, and the success event is
                                // then skipped.
                                val statisticLong =
                                    ((SystemClock.elapsedRealtime() - startTime) / 1000)
                                if (statisticLong > 0) {
                                    val map = hashMapOf<String, String>()
                                    map["bgId"] = id.toString()
                                    map["country"] =
                                        Axis.getService(CommonService::class.java)?.country.toString()
                                    map["sourceFrom"] = "TmpBgCollection"
                                    map["consumeTime"] = statisticLong.toString()
                                    Analytics.getInstance()
                                        .onEvent("BgDownloadSuccess", "content", map)
                                }
                            }

                            // Request code 662 is the one onActivityResult checks when building
                            // the session. The maximum duration falls back to a fixed value when
                            // there is no current task.
                            launchMediaPicker(
                                this@TmpBgCollectionActivity,
                                662,
                                arrayOf("jpg", "jpeg", "png", "mp4"),
                                true,
                                1000,
                                tmpBgVideo?.duration ?: 301000,
                                this@TmpBgCollectionActivity.getString(R.string.tmp_add_one_photo_tips)
                            )
                        }

                        // prepare
                        3 -> {
                            showProgressDialog()
                            updateProgress(5)
                            // Timing starts when the dialog appears, so later branches measure
                            // from this moment.
                            startTime = SystemClock.elapsedRealtime()
                        }

                        // error
                        2 -> {
                            dismissProgressDialog()
                            val tmpBgVideo = viewModel.currentTaskPair?.first
                            tmpBgVideo?.run {
                                // Unlike the success branch, the failure event is sent even when
                                // the elapsed time rounds down to 0 seconds.
                                val statisticLong =
                                    ((SystemClock.elapsedRealtime() - startTime) / 1000)
                                val map = hashMapOf<String, String>()
                                map["bgId"] = id.toString()
                                map["country"] =
                                    Axis.getService(CommonService::class.java)?.country.toString()
                                map["sourceFrom"] = "TmpBgCollection"
                                map["consumeTime"] = statisticLong.toString()
                                Analytics.getInstance()
                                    .onEvent("BgDownloadFail", "content", map)
                            }

                            // Only a RequestException produces a toast: code -10005 selects the
                            // network message, and any other code selects the generic download
                            // failure. Errors of other types show nothing.
                            when (val error = resLoadStatus.error) {
                                is RequestException -> {
                                    if (error.code == -10005) {
                                        ToastUtil.showFailure(R.string.str_null_network)
                                    } else {
                                        ToastUtil.showFailure(R.string.str_app_download_fail)
                                    }
                                }
                            }
                        }
                        // cancel
                        4 -> {
                            dismissProgressDialog()
                            val tmpBgVideo = viewModel.currentTaskPair?.first
                            tmpBgVideo?.run {
                                val statisticLong =
                                    ((SystemClock.elapsedRealtime() - startTime) / 1000)
                                val map = hashMapOf<String, String>()
                                map["bgId"] = id.toString()
                                map["country"] =
                                    Axis.getService(CommonService::class.java)?.country.toString()
                                map["sourceFrom"] = "TmpBgCollection"
                                map["consumeTime"] = statisticLong.toString()
                                Analytics.getInstance()
                                    .onEvent("BgDownloadCancel", "content", map)
                            }

                            // Cancel is reached after the user cancels the progress dialog, whose
                            // listener calls viewModel.cancelDownload.
                            ToastUtil.showNotice(R.string.str_app_cancel_down_material)
                        }
                    }
                }
            })
    }

    /**
     * Sends the same event and map to Analytics and, when the service is available, to
     * PhpStatisticsService. A null categoryId is sent as an empty string.
     */
    private fun reportMakeClick() {
        val map = hashMapOf<String, String>()
        map["bgId"] = collectionVideo?.id().toString()
        map["categoryId"] = categoryId ?: ""
        map["from"] = "TmpBgCollection"
        Analytics.getInstance()
            .onEvent("MakeTmpEffectClick", "", map)
        Axis.getService(PhpStatisticsService::class.java)?.run {
            onEvent("MakeTmpEffectClick", map)
        }
    }

    /**
     * The branch is chosen by the nextId that was in use when the request went out. nextId only
     * changes here, and 0 means the response belongs to a first page or a refresh.
     */
    private fun observeMomentResult() {
        viewModel.compositeMomLiveData.observe(this, Observer {
            hideLoadingView()
            refreshLayout.isRefreshing = false
            if (it != null) {
                if (it.code >= 0) {
                    val vMoments = it.data?.vMomWrap
                    // First page: an empty result keeps whatever list is already shown, while a
                    // non-empty result replaces it.
                    if (nextId == 0L) {
                        if (vMoments.isNullOrEmpty()) {
                            // Nothing on screen and nothing returned, so load-more is ended and
                            // the empty state is shown.
                            if ((adapter?.data?.isNotEmpty() == true).not()) {
                                // 完全没有数据返回的
                                adapter?.loadMoreEnd(true)
                                showStatusView(true, true)
                            } else {
                                // 首页返回空，说明已经全部拉取
                                adapter?.loadMoreComplete()
                            }
                        } else {
                            showStatusView(false)
                            // 下拉刷新，替换当前数据
                            adapter?.setNewData(vMoments)
                            adapter?.loadMoreComplete()
                            // For example, 20 items with lNextId 57 replace the list and set
                            // nextId to 57. If lNextId is missing, the old cursor is kept.
                            nextId = it.data?.lNextId ?: nextId
                            if (nextId < 0) {
                                adapter?.loadMoreEnd()
                            }
                        }

                    } else {
                        // Later page: items are appended, and a negative lNextId such as -1 stops
                        // further load-more calls.
                        if (!vMoments.isNullOrEmpty()) {
                            // 下一页拉取插入队列尾部
                            adapter?.addData(vMoments);
                            adapter?.loadMoreComplete();
                            nextId = it.data?.lNextId ?: nextId
                            if (nextId < 0) {
                                adapter?.loadMoreEnd()
                            }
                        } else {
                            // 下一页返回空表示已拉取完成
                            nextId = it.data?.lNextId ?: nextId
                            if (nextId < 0) {
                                adapter?.loadMoreEnd();
                            } else {
                                adapter?.loadMoreComplete();
                            }
                        }
                    }
                } else if (nextId == 0L) {
                    // A failed first page shows the error state only when the grid is empty. If
                    // the grid already has items, they stay visible and only the load-more footer
                    // is reset.
                    if ((adapter?.data?.isNotEmpty() == true).not()) {
                        adapter?.loadMoreEnd(true)
                        showStatusView(true)
                    } else {
                        adapter?.loadMoreComplete()
                    }
                } else {
                    // A failed later page hides any status view and marks load-more as failed.
                    // nextId is unchanged, so the footer retry asks for the same page.
                    showStatusView(false)
                    adapter?.loadMoreFail()
                }
            } else if (nextId == 0L) {
                if ((adapter?.data?.isNotEmpty() == true).not()) {
                    adapter?.loadMoreEnd(true)
                    showStatusView(true)
                } else {
                    adapter?.loadMoreComplete()
                }
            } else {
                showStatusView(false)
                adapter?.loadMoreFail()
            }
        })
    }

    /**
     * Nothing is requested without a collection id. The result comes back asynchronously through
     * compositeMomLiveData.
     */
    private fun loadMoments() {
        collectionVideo?.id()?.let {
            viewModel.requestCompositeMom(it, nextId)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Sets 2 dp spacing, including the outer edges, for the two-column grid below.
        val gridItemDecoration = GridItemDecoration(DensityUtil.dip2px(2f), 0).apply {
            setDrawEdge(true)
        }
        contentRecyclerView.addItemDecoration(gridItemDecoration)
        contentRecyclerView.layoutManager = GridLayoutManager(this, 2)
        adapter = TmpBgCollectionAdapter(this)
        contentRecyclerView.adapter = adapter
        initToolbar(toolbarView)
    }

    /**
     * Inflates the stub only once. Later calls reconfigure the same view, and hiding it before it
     * exists does nothing.
     */
    private fun showStatusView(show: Boolean, isEmpty: Boolean = false) {
        if (show) {
            if (statusView == null) {
                statusView = multiStatusViewStub.inflate() as MultiStatusView
                statusView?.apply {
                    // Tapping the status view retries with the current nextId; after a first-page
                    // failure that is 0.
                    setOnClickListener {
                        // loading
                        setStatus(MultiStatusView.STATUS_LOADING)
                        loadMoments()
                    }
                }
            }
            statusView?.apply {
                setErrorText(R.string.app_load_failed)
                setEmptyText(R.string.app_empty_status)
                if (isEmpty) {
                    // empty
                    setStatus(MultiStatusView.STATUS_EMPTY)
                } else {
                    // error
                    setStatus(MultiStatusView.STATUS_ERROR)
                }
                visibility = View.VISIBLE
            }
        } else if (statusView != null) {
            // The view is hidden, not removed, so a later error can show it again without
            // inflating.
            statusView?.visibility = View.GONE
        }
    }

    /**
     * Reuses the existing dialog or creates one. The progress is reset to 0 before updateProgress
     * raises it.
     */
    private fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CommonProgressDialog(this).apply {
                setCanceledOnTouchOutside(false)
            }
        }
        progressDialog?.setMessage(R.string.str_component_try_loading)
        progressDialog?.progress = 0
        // Cancelling the dialog also cancels the download. The view model then reports the cancel
        // status, which is handled in initListener.
        progressDialog?.setOnCancelListener {
            dismissProgressDialog()
            viewModel.cancelDownload()
        }
        progressDialog?.show()
    }

    /**
     * The field is cleared only if the dialog was showing, so the next showProgressDialog builds a
     * new one. Any exception from dismiss is caught and the field is still cleared.
     */
    private fun dismissProgressDialog() {
        if (progressDialog?.isShowing == true) {
            try {
                progressDialog?.dismiss()
            } catch (e: Exception) {
            }
            progressDialog = null
        }
    }

    private fun updateProgress(progress: Int) {
        if (progressDialog?.isShowing == true && !isFinishing) {
            // Keeps the larger value: at 40, an update of 30 leaves 40 and an update of 55 sets
            // 55. Updates are ignored while the dialog is hidden or the activity is finishing.
            progressDialog?.progress = max(progressDialog?.progress ?: 0, progress)
        }
    }

    /**
     * Opens a single-select picker without the camera. Files are filtered to the given extensions
     * and to a minimum duration, and the chosen file comes back to onActivityResult under reqCode.
     */
    fun launchMediaPicker(
        activity: Activity?,
        reqCode: Int,
        mediaFormat: Array<String>,
        selectVideo: Boolean,
        minEditDuration: Int,
        maxEditDuration: Int,
        mediaTips: String?,
    ) {
        ResourceSelector.from(activity)
            .setResourceType(3)
            .setShowCamera(false)
            .setRequestCode(reqCode)
            .setTips(mediaTips)
            .setMultiSelect(false)
            .setDurationRange(minEditDuration, maxEditDuration)
            .setSelectableFilters(
                FileTypeSelectableFilter(1,
                    *mediaFormat),
                DurationSelectableFilter(2, minEditDuration)
            ).start()
    }

    /**
     * Runs handleShareResult before the result-code check, but that method applies its own
     * RESULT_OK check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handleShareResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            662 -> {
                // Only a result with a non-null uri path continues.
                val resources = Axis.getService(IMediaPicker::class.java)
                    ?.parseImageResult(requestCode, resultCode, data)
                if (resources?.uri?.path != null) {
                    val tmpBgVideo = viewModel.currentTaskPair?.first
                    val componentTask = viewModel.currentTaskPair?.second
                    // Needs both the downloaded background and its component task: the background
                    // id and the task's savePath seed the session, and the picked file becomes its
                    // single effect input.
                    if (tmpBgVideo != null && componentTask != null) {
                        val builder = TemplateSessionConfig.Builder(tmpBgVideo.id, componentTask.savePath())

                        // 2: video input, 1: image input
                        val inputType = if (resources.resourceType == 2) {
                            2
                        } else 1
                        builder.addEffectConfig(
                            EffectConfig.Builder()
                                .setInputPath(resources.uri?.path)
                                .setInputType(inputType)
                                .build()
                        )

                        val tmpSessionConfig = builder.build()
                        TemplateMakerLauncher.start(this, tmpSessionConfig)
                    }
                }
            }
        }
    }

    /**
     * When the permission is missing, a grant starts the same download, and the empty denial
     * callback leaves the screen unchanged.
     */
    private fun makeWithPermission(video: TmpBgVideo) {
        if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startComponentDownload(video)
        } else {
            requestPermission(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                111,
                { startComponentDownload(video) }) {

            }
        }
    }

    /**
     * The download is skipped entirely if the cache directory cannot be resolved. The save root is
     * set on the download service before viewModel.startDownload is called.
     */
    private fun startComponentDownload(video: TmpBgVideo) {
        val rootPath = AppCacheFileUtil.getCacheDir(".materialComponent")?.absolutePath

        if (rootPath != null) {
            Axis.getService(ComponentDownloadService::class.java)
                ?.setDefaultSaveRootPath(rootPath)

            viewModel.startDownload(video)
        }
    }

    /**
     * Returns the index of the first moment whose lMomId matches, or -1 for a null or empty list
     * or no match. A null entry never matches.
     */
    private fun indexOfMoment(moments: List<MomentWrap?>?, momId: Long): Int {
        if (moments.isNullOrEmpty()) {
            return -1
        }

        moments.forEachIndexed { index, moment ->
            if (momId == moment?.lMomId) {
                return index
            }
        }

        return -1
    }

    private fun handleShareResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Acts only on request code 66 with RESULT_OK, non-null data and all four required extras;
        // any other result is ignored here.
        if (requestCode == 66 &&
            resultCode == Activity.RESULT_OK && data != null &&
            data.hasExtra("result_moment_list_share_id") &&
            data.hasExtra("result_source") &&
            data.hasExtra("result_ext_next_id") &&
            data.hasExtra("result_ext_id")
        ) {
            val source = data.getStringExtra("result_source")
            val extId = data.getLongExtra("result_ext_id", -1)

            // The list is restored only for the custom-template source and this same collection id,
            // so a result belonging to another collection is ignored.
            if (source == "source_from_custom_tmp" &&
                collectionVideo?.id() == extId
            ) {
                val token = data.getStringExtra("result_moment_list_share_id")
                val curSelMomId = data.getLongExtra("result_cur_sel_id", -1)
                val nextId = data.getLongExtra("result_ext_next_id", -100)
                // The list is handed over through ValueStore by token. A missing entry becomes an
                // empty list, which clears the grid.
                var moments = ValueStore.get(token) as ArrayList<MomentWrap>?
                if (moments == null) {
                    moments = arrayListOf()
                }
                // Removing the entry means a token can be read only once.
                ValueStore.remove(token)
                adapter?.setNewData(moments)
                this.nextId = nextId
                // Only exactly -1 ends paging here. If the cursor extra were absent, the default
                // -100 would be stored but load-more would stay open.
                if (nextId == -1L) {
                    adapter?.loadMoreEnd()
                } else {
                    adapter?.loadMoreComplete()
                }
                refreshLayout.isRefreshing = false
                // Scrolls to the moment that was selected in the preview. A missing id gives -1,
                // which is clamped to 0, the top of the list.
                contentRecyclerView.scrollToPosition(
                    max(
                        0,
                        indexOfMoment(moments, curSelMomId)
                    )
                )
            }
        }
    }
}
