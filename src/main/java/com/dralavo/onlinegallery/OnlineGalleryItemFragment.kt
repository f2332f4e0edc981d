/*
 * Shows one image category as a paged grid, loading pages through a view model owned by this
 * fragment and reporting taps to a view model shared with the parent fragment. onCreate reads the
 * category and binds the shared model; initView builds the adapter, grid and status view; initData
 * asks for the current page; initListener wires retry, load-more, result handling and item clicks,
 * and does nothing if initView stopped early. Each result either sets the status view to empty or
 * error, or replaces or appends adapter data and moves pageNum forward. onDestroyView sets
 * pendingRefresh so the next successful result is not added to the adapter.
 */
package com.dralavo.onlinegallery

import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.athena.util.NetworkUtils
import analytics.Analytics
import com.dralavo.arch.repository.DataFrom
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.log.Logger2
import com.dralavo.onlinegallery.bean.OnlineImageCate
import com.dralavo.widget.MultiStatusView
import com.yy.bimodule.resourceselector.resource.ResourceConfig

class OnlineGalleryItemFragment : LazyLoadDataFragment() {

    val layoutId = R.layout.online_lanbetec_item_fragment

    lateinit var galleryItemListAdapter: OnlineGalleryItemListAdapter

    /**
     * Scoped to this fragment rather than its view, so pageNum, the last result and pendingRefresh
     * outlive a destroyed view.
     */
    val galleryItemViewModel: OnlineGalleryItemViewModel by lazy { ViewModelProviders.of(this).get(OnlineGalleryItemViewModel::class.java) }

    /**
     * Assigned in onCreate only when a parent fragment exists; the item click handler reads it,
     * and an unassigned lateinit throws on access.
     */
    lateinit var galleryViewModel: OnlineGalleryViewModel
    var category: OnlineImageCate? = null
    var resourceConfig: ResourceConfig? = null
    var multiStatusView: MultiStatusView? = null
    /**
     * Looks the RecyclerView up on every access; requireView throws if the view is not created or
     * already destroyed.
     */
    private val galleryRv get() = requireView().findViewById<RecyclerView>(R.id.galleryRv)

    companion object {
        private const val KEY_CATE: String = "extra_category"

        @JvmStatic
        fun newInstance(cate: OnlineImageCate, config: ResourceConfig?) =
            OnlineGalleryItemFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("key_config", config)
                    putSerializable(KEY_CATE, cate)
                }
            }
    }

    override fun getRootLayoutId(): Int = layoutId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast is to a nullable type, so a missing key leaves category null and no page is
            // ever requested.
            category = it.getSerializable(KEY_CATE) as OnlineImageCate?
        }

        //FragmentViewModel使用ParentFragment共享
        parentFragment?.let {
            galleryViewModel = ViewModelProviders.of(it).get(OnlineGalleryViewModel::class.java)
        }
    }

    fun addStatusView() {
        val inflater = LayoutInflater.from(activity)
        // Inflated without a parent and given to the adapter as its empty view, so it shows only
        // while the adapter has no items; it starts in the loading state.
        multiStatusView = inflater.inflate(R.layout.include_multi_status_view, null) as MultiStatusView
        multiStatusView?.apply {
            setErrorText(R.string.app_load_material_info_failed)
            setEmptyText(R.string.app_empty_status)
            setStatus(MultiStatusView.STATUS_LOADING)
            galleryItemListAdapter.setEmptyView(this)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        resourceConfig = arguments?.getSerializable("key_config") as? ResourceConfig?
        resourceConfig?.let {
        } ?: return

        galleryRv.let {
            // Setup runs only when the RecyclerView has no adapter yet.
            if (it.adapter == null) {
                galleryItemListAdapter = OnlineGalleryItemListAdapter(activity)
                galleryItemListAdapter.bindToRecyclerView(galleryRv)
                // Uses the config's column count, or 4 when it is null.
                galleryRv.layoutManager = GridLayoutManager(activity, resourceConfig?.spanCount
                    ?: 4)
                // Spacing of 2 dp between cells, with no spacing on the outer edges.
                val gridItemDecoration = com.dralavo.widget.recyclerview.GridItemDecoration(DensityUtil.dip2px(2f), 0)
                gridItemDecoration.setIncludeHorizontalEdge(false)
                gridItemDecoration.setIncludeVerticalEdge(false)
                galleryRv.addItemDecoration(gridItemDecoration)
                galleryRv.adapter = galleryItemListAdapter
                //添加空布局
                addStatusView()
            }
        }

        // If the view model already knows this is the last page, load-more is switched off at once
        // so the list never asks for pages past the end.
        if (galleryItemViewModel.isLastPage()) {
            galleryItemListAdapter.loadMoreEnd()
        }
    }

    override fun initData() {
        super.initData()
        multiStatusView?.setStatus(MultiStatusView.STATUS_LOADING)
        category?.type?.let {
            // pageNum is 1 on first load and the next page after earlier results, so a recreated
            // view resumes rather than restarting.
            galleryItemViewModel.loadGalleryList(it, galleryItemViewModel.pageNum)
        }
    }

    override fun initListener() {
        super.initListener()
        if (!::galleryItemListAdapter.isInitialized) return
        // Tapping the status view retries the same page that failed or was pending.
        multiStatusView?.setOnClickListener {
            category?.type?.let {
                galleryItemViewModel.loadGalleryList(it, galleryItemViewModel.pageNum)
            }
        }

        // The load-more callback asks for pageNum, which the observer below has already advanced
        // to the next page.
        galleryItemListAdapter.setOnLoadMoreListener({
            category?.type?.let {
                galleryItemViewModel.loadGalleryList(it, galleryItemViewModel.pageNum)
            }
        }, galleryRv)

        galleryItemViewModel.galleryResult.observe(this, Observer {
            it ?: return@Observer
            val result = it.data

            // A null response yields -1 here, so it takes this branch like any negative code,
            // including -10008, which the view model sets when a request returns no data.
            if (result?.code == -10008 || (result?.code ?: -1) < 0) {
                galleryItemListAdapter.loadMoreComplete()
                // A failure from cache shows the empty state; a network failure shows the error
                // state and a toast for either no network or an empty list.
                if (it.from == DataFrom.Cache) {
                    multiStatusView?.setStatus(MultiStatusView.STATUS_EMPTY)
                } else {
                    multiStatusView?.setStatus(MultiStatusView.STATUS_ERROR)
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        if (galleryItemListAdapter.data.size == 0) {
                            ToastUtil.showToast(R.string.str_null_data)
                        }
                    } else {
                        ToastUtil.showToast(R.string.str_null_network)
                    }
                }
            } else {
                Logger2.info("OnlineGalleryItemFragment", "type: ${category?.type} page:${result?.imageList?.page},data.totalPageCount:${result?.imageList?.totalPageCount}")
                // Paging ends when the page reaches totalPageCount or the list is empty; for
                // example page 3 of 3 ends, while page 1 of 3 continues and sets pageNum to 2. A
                // null totalPageCount counts as 0, which also ends paging.
                if ((result?.imageList?.page ?: 0) >= (result?.imageList?.totalPageCount) ?: 0 || (result?.imageList?.list?.isEmpty() == true)) {
                    galleryItemListAdapter.loadMoreEnd()
                } else {
                    galleryItemListAdapter.loadMoreComplete()
                    galleryItemViewModel.pageNum = (result?.imageList?.page ?: 0) + 1
                }
                // Without an image list the paging state above is still applied, but the adapter
                // data stays unchanged.
                result?.imageList ?: return@Observer
                val list = result?.imageList?.list ?: ArrayList()
                // The first successful result after the view was destroyed is skipped once and the
                // flag is cleared.
                if (galleryItemViewModel.pendingRefresh) {
                    galleryItemViewModel.pendingRefresh = false
                } else {
                    // Page 1 replaces the adapter data and any later page appends to it.
                    if (result?.imageList?.page == 1) {
                        galleryItemListAdapter.setNewData(list)
                    } else {
                        galleryItemListAdapter.addData(list)
                    }
                }
            }
        })

        galleryItemListAdapter.setOnItemClickListener { _, _, position ->
            galleryItemListAdapter.getItem(position)?.let {
                // Publishes the tapped image to the view model shared with the parent, then logs
                // an analytics event with "null" for any missing category field.
                galleryViewModel.selectedImage.value = it

                val param = HashMap<String, String>()
                param["category"] = category?.type ?: "null"
                param["name"] = category?.name ?: "null"
                Analytics.getInstance().onEvent("ImgLibraryItemClick", "", param)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Flags the view model so the next successful result is not applied to the adapter.
        galleryItemViewModel.markPendingRefresh()
    }

}
