/*
 * Shows one sticker category as a horizontal, paged list and hands downloaded sticker files to a
 * Listener. The Listener is the parent fragment or, failing that, the host. onViewCreated sets up
 * the adapter and its status view, then starts loading page 1. Scrolling to the end requests the
 * next page through the view model. The page counter and the isLoading flag are shared between the
 * first load and later loads. The category list LiveData refills the adapter, with an optional
 * local-entry item placed first. Tapping a sticker loads it from the DeBitmapLoader cache or
 * starts a download tagged with this fragment's hashCode. The same tag is passed to finishByTag in
 * onDestroy.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.StickerListAdapter
import com.dralavo.davinci.editor.module.LoadStatus
import com.dralavo.davinci.editor.module.StickerViewModel
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.davinci.widget.DeLoadMoreView
import com.dralavo.widget.MultiStatusView
import java.io.File

class StickerListFragment : Fragment() {

    /**
     * Inflated separately in onCreateView and installed as the adapter's empty view; it switches
     * between loading, empty and error states.
     */
    private var statusView: MultiStatusView? = null

    companion object {
        @JvmStatic
        fun newInstance(categoryType: String, showLocalEntry: Boolean): StickerListFragment {
            val fragment = StickerListFragment()
            val args = Bundle()
            args.putString("category_type", categoryType);
            args.putBoolean("show_local_entry", showLocalEntry);
            fragment.arguments = args;
            return fragment;
        }
    }

    private var listener: StickerListFragment.Listener? = null
    private var categoryType: String? = null
    private var showLocalEntry = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements Listener takes precedence over the host context; if
        // neither does, attaching throws.
        listener =
            if (parentFragment is StickerListFragment.Listener) {
                parentFragment as StickerListFragment.Listener?
            } else if (context is StickerListFragment.Listener) {
                context
            } else {
                throw RuntimeException(
                    parentFragment.toString() + " or " + context + " must implementation " + StickerListFragment.Listener::class.java.name
                )
            }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach, so download callbacks that arrive later reach no listener.
        listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // Throws when arguments exist but lack a category; instances built through newInstance
            // always carry one.
            categoryType = getString("category_type")
                ?: throw Exception("categoryType 不能为空!")
            showLocalEntry = getBoolean("show_local_entry")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        statusView = inflater.inflate(R.layout.de_status_view, container, false) as MultiStatusView
        return inflater.inflate(R.layout.de_fragment_sticker_list, container, false)
    }

    private val viewModelLazy = viewModels<StickerViewModel>()
    private val viewModel: StickerViewModel
        get() = viewModelLazy.value

    /**
     * isLoading blocks overlapping page requests. page holds the last page that loaded
     * successfully and starts at 1.
     */
    private var isLoading = false
    private var page = 1
    private val stickerListAdapter = StickerListAdapter(this)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statusView?.setStatus(MultiStatusView.STATUS_EMPTY)
        stickerListAdapter.setEmptyView(statusView!!)
        stickerListAdapter.setLoadMoreView(DeLoadMoreView())
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
            adapter = stickerListAdapter
        }
        initListeners()
        loadStickers(page)
    }

    private val imageLoadListener = object : DeBitmapLoader.DownloadListener {
        override fun onProgress(url: String, progress: Int) {
            //不需要处理进度展示
        }

        // Refreshes the list so item download state is redrawn. It then reports only the first
        // item whose url matches.
        override fun onSuccess(url: String, filepath: String) {
            stickerListAdapter.notifyDataSetChanged()
            val sticker = stickerListAdapter.data.find { it.url == url }
            if (sticker != null) {
                listener?.onStickerDownloaded(sticker, File(filepath))
            }

        }

        override fun onFailure(url: String, e: Exception) {
            stickerListAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Does nothing for a null url and nothing while that url is already downloading. A cached file
     * is reported at once, without a new download.
     */
    fun loadSticker(sticker: StickerItem) {
        val url = sticker.url
        if (url != null) {
            if (DeBitmapLoader.isCached(url)) {
                listener?.onStickerDownloaded(sticker, DeBitmapLoader.getCacheFile(url))
            }else if (!DeBitmapLoader.isLoading(url)) {
                DeBitmapLoader.load(hashCode(), url, imageLoadListener)
                stickerListAdapter.notifyDataSetChanged() //刷新列表以显示 sticker 加载状态
            }
        }
    }

    private fun initListeners() {
        // Each non-null emission replaces the whole list. With showLocalEntry, the synthetic
        // type-1 item always sits at position 0.
        viewModel.getStickerList(categoryType!!).observe(viewLifecycleOwner, Observer {
            if (it != null) {
                stickerListAdapter.data.clear()
                if (showLocalEntry) {
                    stickerListAdapter.data.add(StickerItem().apply { type = 1 })
                }
                stickerListAdapter.data.addAll(it)
                stickerListAdapter.notifyDataSetChanged()
            }
        })
        stickerListAdapter.setOnItemClickListener { adapter, view, position ->
            if (position !in 0 until stickerListAdapter.data.size) return@setOnItemClickListener
            val sticker = stickerListAdapter.data[position]
            // Type 0 is a downloadable sticker and type 1 is the local entry; any other type is
            // ignored.
            when (sticker.type) {
                0 -> {
                    loadSticker(sticker)
                }
                1 -> {
                    listener?.onLocalEntryClick()
                }
            }
        }
        stickerListAdapter.setOnLoadMoreListener(
            {
                // Requests the page after the last one that succeeded, so a failed page is
                // requested again on the next load-more.
                loadStickers(page + 1)
            },
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
        )
    }

    /**
     * Each call observes a fresh LiveData from fetchStickerPage, and every emission from it,
     * including LOADING, clears isLoading.
     */
    private fun loadStickers(page: Int) {
        if (isLoading) return
        isLoading = true
        statusView?.setStatus(MultiStatusView.STATUS_LOADING)
        viewModel.fetchStickerPage(categoryType!!, page).observe(viewLifecycleOwner, Observer {
            isLoading = false
            when (it?.state) {
                // 加载成功
                LoadStatus.SUCCESS -> {
                    // Example: with totalPages 3, loading page 3 sets page to 3, completes
                    // load-more and then ends it, so no page 4 is requested.
                    this.page = page
                    if (page > 1) {
                        stickerListAdapter.loadMoreComplete()
                        if (page >= it!!.totalPages) {
                            stickerListAdapter.loadMoreEnd()
                        }
                    } else {
                        // After a successful first page, the status view goes back to its empty
                        // state instead of loading.
                        statusView?.setStatus(MultiStatusView.STATUS_EMPTY)
                        if (page >= it!!.totalPages) {
                            stickerListAdapter.loadMoreEnd()
                        }
                    }
                }
                // 加载失败
                LoadStatus.FAILURE -> {
                    // Later-page failures go to the adapter's load-more footer; a first-page
                    // failure shows the error state.
                    if (page > 1) {
                        stickerListAdapter.loadMoreFail()
                    } else {
                        statusView?.setStatus(MultiStatusView.STATUS_ERROR)
                    }
                }
                // 加载中
                LoadStatus.LOADING -> {
                    if (page <= 1) {
                        statusView?.setStatus(MultiStatusView.STATUS_LOADING)
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same hashCode tag that loadSticker passed to DeBitmapLoader.load.
        DeBitmapLoader.finishByTag(hashCode())
    }

    /**
     * Implemented by the parent fragment or the host of StickerListFragment; resolved in onAttach.
     */
    interface Listener {

        fun onLocalEntryClick()

        fun onStickerDownloaded(sticker: StickerItem, file: File)
    }
}
