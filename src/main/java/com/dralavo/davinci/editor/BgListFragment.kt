/*
 * Shows a horizontal list of backgrounds for one category and reports the user's choice to a host
 * that implements Callback2. newInstance packs the arguments, and onCreate reads them back.
 * onViewCreated sets up the RecyclerView and starts either the local or the paged remote load
 * through the activity-scoped BackgroundViewModel. The list contents always arrive through the
 * bgList observer; the load methods only drive the status view and the load-more state. Picking a
 * network item downloads its background and optional mask through DeBitmapLoader. The host is told
 * once both files are cached, and downloads tagged with this fragment's hashCode are cancelled in
 * onDestroy.
 */
package com.dralavo.davinci.editor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.BgListAdapter
import com.dralavo.davinci.editor.module.BackgroundViewModel
import com.dralavo.davinci.editor.module.LoadStatus
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.davinci.util.EventForwarder
import com.dralavo.davinci.widget.DavinciLoadMoreView
import com.dralavo.widget.MultiStatusView
import api.ExposedApi
import java.io.File

class BgListFragment : Fragment() {

    companion object Factory {

        /**
         * The bundle keys must match the ones read in onCreate; autoSelected is stored under
         * "load_first_bg".
         */
        @ExposedApi
        fun newInstance(
            categoryType: String,
            showLocalEntry: Boolean,
            autoSelected: Boolean
        ): BgListFragment {

            val bgListFragment = BgListFragment()

            val bundle = Bundle()
            bundle.putString("category_type", categoryType)
            bundle.putBoolean("show_local_entry", showLocalEntry)
            bundle.putBoolean("load_first_bg", autoSelected)
            bgListFragment.arguments = bundle

            return bgListFragment
        }
    }

    /**
     * Scoped to the activity, so other fragments of the same activity share this model and its
     * LiveData.
     */
    private val viewModel: BackgroundViewModel by activityViewModels()

    private val bgAdapter: BgListAdapter = BgListAdapter(this)
    /**
     * The last page that loaded successfully; load-more asks for page + 1.
     */
    private var page = 1

    private var categoryType: String? = null
    /**
     * A single guard shared by both load paths, so a remote page load and a local load never
     * overlap; each observer clears it on any emission, including LOADING.
     */
    private var loading = false
    private var showLocalEntry = false
    private var loadFirstBg = false

    // 资源下载监听
    private val loadCallback = DownloadCallback()

    /**
     * Set in onAttach and cleared in onDetach, so every use goes through a safe call.
     */
    private var listener: Callback2? = null

    // 状态指示视图
    private var statusView: MultiStatusView? = null

    interface Callback2 {

        fun onLocalBgClick(item: BgItem)

        fun onAlbumClick()

        fun onBgSelected(item: BgItem, bg: File, mask: File?)

        fun onClearBg()
    }

    /**
     * Receives the results of downloads started by applyBgItem and redraws the list on every
     * outcome, so the items can show their download state.
     */
    private inner class DownloadCallback : DeBitmapLoader.DownloadListener {

        /**
         * Finds the first item whose background or mask URL matches the finished download. It
         * reports the item only when every file it needs is cached, so the later of the two
         * downloads triggers the callback. Example: background done while the mask is still
         * loading gives no call; the mask finishing then finds both cached and calls onBgSelected.
         */
        override fun onSuccess(url: String, filepath: String) {
            bgAdapter.notifyDataSetChanged()

            val item = bgAdapter.data.find {
                url == it.bgUrl || url == it.maskUrl
            }
            if (null != item && URLUtil.isNetworkUrl(item.bgUrl)) {
                val bgUrl = item.bgUrl
                val maskUrl = if (URLUtil.isNetworkUrl(item.maskUrl)) item.maskUrl else null
                if (null != bgUrl) {
                    val loader = DeBitmapLoader
                    val bgCached = loader.isCached(bgUrl)
                    val maskCached = null != maskUrl && loader.isCached(maskUrl)
                    if (bgCached && (null == maskUrl || maskCached)) {
                        listener?.onBgSelected(
                            item,
                            loader.getCacheFile(bgUrl),
                            if (null != maskUrl) loader.getCacheFile(maskUrl) else null
                        )
                    }
                }
            }


        }

        override fun onProgress(url: String, progress: Int) {

        }

        /**
         * A failure only refreshes the list; nothing is retried here, so tapping the item again
         * restarts the download.
         */
        override fun onFailure(url: String, e: Exception) {
            bgAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Items whose bgUrl is not a network URL are ignored. A mask without a network URL counts as
     * absent. If everything is cached, the host is notified at once. Otherwise only the missing
     * files that are not already loading are fetched, and selection finishes in
     * DownloadCallback.onSuccess.
     */
    private fun applyBgItem(item: BgItem) {

        if (URLUtil.isNetworkUrl(item.bgUrl)) {
            val bgUrl = item.bgUrl
            val maskUrl = if (URLUtil.isNetworkUrl(item.maskUrl)) item.maskUrl else null
            if (null != bgUrl) {
                val loader = DeBitmapLoader
                val bgCached = loader.isCached(bgUrl)
                val maskCached = null != maskUrl && loader.isCached(maskUrl)
                if (bgCached && (null == maskUrl || maskCached)) {
                    listener?.onBgSelected(
                        item,
                        loader.getCacheFile(bgUrl),
                        if (null != maskUrl) loader.getCacheFile(maskUrl) else null
                    )
                } else {
                    // 下载资源
                    if (!bgCached && !loader.isLoading(bgUrl)) {
                        // The hashCode tag ties the download to this fragment so onDestroy can
                        // cancel it with finishByTag.
                        loader.load(hashCode(), bgUrl, loadCallback)
                        bgAdapter.notifyDataSetChanged()
                    }
                    if (null != maskUrl && !maskCached && !loader.isLoading(maskUrl)) {
                        loader.load(hashCode(), maskUrl, loadCallback)
                        bgAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

    }

    /**
     * A failure on page 1 shows the full error view; a failure on later pages only marks load-more
     * as failed, so the items already shown stay visible.
     */
    private fun loadBgPage(pageNo: Int) {
        if (loading) return
        loading = true

        statusView?.setStatus(MultiStatusView.STATUS_LOADING)
        // categoryType is set in onCreate from the required argument, which is why the non-null
        // assertion is used.
        viewModel.loadBgList(categoryType!!, pageNo)
            .observe(viewLifecycleOwner, Observer { data ->
                loading = false
                when (data?.state()) {
                    // 加载中
                    LoadStatus.LOADING -> {
                        if (pageNo <= 1) {
                            statusView?.setStatus(MultiStatusView.STATUS_LOADING)
                        }
                    }
                    // 加载失败
                    LoadStatus.FAILURE -> {
                        if (pageNo > 1) {
                            // 显示加载更多失败
                            bgAdapter.loadMoreFail()
                        } else {
                            statusView?.setStatus(MultiStatusView.STATUS_ERROR)
                        }
                    }
                    // 加载成功
                    LoadStatus.SUCCESS -> {
                        // page changes only on success, so a failed load-more retries the same
                        // page number.
                        page = pageNo
                        if (pageNo > 1) {
                            // 隐藏加载更多
                            bgAdapter.loadMoreComplete()
                            // Example: with totalPage 3, a successful load of page 3 ends
                            // load-more, so no page 4 is requested.
                            if (null != data && pageNo >= data.totalPage()) {
                                bgAdapter.loadMoreEnd()
                            }
                        } else {
                            // EMPTY hides the loading indicator; the status view is the adapter's
                            // empty view and is only visible while the adapter has no items.
                            statusView?.setStatus(MultiStatusView.STATUS_EMPTY)
                        }
                    }
                }
            })
    }

    /**
     * Returns silently when there is no context or read-storage permission is missing; the
     * localRefresh observer can call it again later.
     */
    private fun loadLocalBackgrounds() {
        context?.apply {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return
            }
        } ?: return
        if (loading) return
        loading = true

        // do loading
        statusView?.setStatus(MultiStatusView.STATUS_LOADING)
        viewModel.loadLocalBgList(categoryType!!)
            .observe(viewLifecycleOwner, Observer { data ->
                loading = false
                when (data?.state()) {
                    // 加载中
                    LoadStatus.LOADING -> {
                        statusView?.setStatus(MultiStatusView.STATUS_LOADING)
                    }
                    // 加载失败
                    LoadStatus.FAILURE -> {
                        statusView?.setStatus(MultiStatusView.STATUS_ERROR)
                    }
                    // 加载成功
                    LoadStatus.SUCCESS -> {
                        // 隐藏加载更多
                        bgAdapter.loadMoreComplete()
                        // Local backgrounds come in one batch, so load-more is closed right after
                        // success.
                        bgAdapter.loadMoreEnd()
                    }
                    null -> {
                        // do nothing
                    }
                }
            })

    }

    private fun initListeners() {
        // Each non-null emission rebuilds the adapter data: clear it, add the album entry (type 2)
        // and the clear entry (type 1) in local mode, then the category items.
        viewModel.bgList(categoryType!!)
            .observe(viewLifecycleOwner, Observer { list ->
                if (null != list) {
                    bgAdapter.data.clear()
                    if (showLocalEntry) {
                        // 相册入口
                        bgAdapter.data.add(BgItem().also { it.type = 2 })
                        // 清除背景
                        bgAdapter.data.add(BgItem().also { it.type = 1 })
                    }

                    // A one-shot flag, reset before applying, so later refreshes of the list do
                    // not select the first item again; the first entry of list is used, never the
                    // fixed entries.
                    if (loadFirstBg) {
                        loadFirstBg = false
                        list.firstOrNull()?.let { applyBgItem(it) }
                    }
                    bgAdapter.data.addAll(list)

                    bgAdapter.notifyDataSetChanged()
                }
            })

        // Item types: 1 clears the background, 2 opens the album, 3 is a local background handled
        // by the host, and 0 is a remote background resolved through applyBgItem.
        bgAdapter.setOnItemClickListener { _, _, position ->
            if (position in 0 until bgAdapter.data.size) {
                val item = bgAdapter.data[position]
                when (item?.type) {
                    1 -> {
                        listener?.onClearBg()
                        EventForwarder.onEvent("DavinciClearBg")
                    }
                    2 -> {
                        listener?.onAlbumClick()
                        EventForwarder.onEvent("DavinciAlbumClick")
                    }
                    3 -> {
                        listener?.onLocalBgClick(item)
                        EventForwarder.onEvent("DavinciLocalClick")
                    }
                    0 -> {
                        applyBgItem(item)
                    }
                    else -> {
                        // do nothing...
                    }
                }
            }
        }

        // 监测加载更多
        bgAdapter.setOnLoadMoreListener(LoadMoreRequestListener {
            // 加载更多
            if (!showLocalEntry) loadBgPage(page + 1)
        }, requireView().findViewById(R.id.recyclerView))

        // A refresh signal reloads local backgrounds only in local mode and only while the list is
        // still empty.
        viewModel.localRefresh()
            .observe(viewLifecycleOwner, Observer {
                if (showLocalEntry && bgAdapter.data.isEmpty()) loadLocalBackgrounds()
            })

        // Keeps the adapter's highlight in sync with the selection held in the shared view model.
        viewModel.selectedBg().observe(viewLifecycleOwner, Observer {
            bgAdapter.setSelectedItem(it)
        })

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements Callback2 takes priority over the activity; if neither
        // implements it, attaching fails with an exception.
        listener = if (parentFragment is Callback2) {
            parentFragment as Callback2
        } else if (context is Callback2) {
            context
        } else {
            throw RuntimeException("${parentFragment.toString()} or $context must implementation ${Callback2::class.java.name}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing category_type throws at once, so a badly built fragment fails during creation
        // instead of at the first load.
        arguments?.let { bundle ->
            categoryType = bundle.getString("category_type") ?: throw Exception("categoryType 不能为空!")
            showLocalEntry = bundle.getBoolean("show_local_entry")
            loadFirstBg = bundle.getBoolean("load_first_bg")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without being attached; it is later handed to the adapter as the empty view,
        // and the fragment's own layout is what gets returned.
        statusView = inflater.inflate(R.layout.de_status_view, container, false) as MultiStatusView
        return inflater.inflate(R.layout.de_fragment_background_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels downloads still tagged with this fragment so their callbacks do not reach a
        // destroyed fragment.
        DeBitmapLoader.finishByTag(hashCode())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the host reference stops callbacks to a host the fragment is no longer attached
        // to.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        statusView?.setStatus(MultiStatusView.STATUS_EMPTY)
        // statusView is always set in onCreateView, which runs before this method.
        bgAdapter.setEmptyView(statusView!!)
        bgAdapter.setLoadMoreView(DavinciLoadMoreView())

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
            adapter = bgAdapter
        }
        initListeners()

        // Local mode loads once from local storage; remote mode starts with the current page,
        // which is 1 on first creation.
        if (showLocalEntry) {
            loadLocalBackgrounds()
        } else {
            loadBgPage(page)
        }
    }

}
