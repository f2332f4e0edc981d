/*
 * Lists one effect category's items in a four-column grid, paging them through
 * TmEffectItemViewModel. The fragment tracks whether a page request is in flight and whether more
 * pages remain, and the response observer updates both. Taps go through the download service from
 * Axis. Ready items are handed to the activity's TemplateMakerViewModel, and the others start
 * download tasks for the effect zip and, after a font URL lookup, the font. Status changes come
 * back through effectUpdate and redraw only that item with a status payload.
 */
package com.dralavo.templatemaker.ui.effectpanel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralavo.templatemaker.bean.EffectItem
import com.dralavo.templatemaker.download.ComponentDownloadService
import com.dralavo.templatemaker.font.FontManger
import com.dralavo.templatemaker.ui.TemplateMakerViewModel
import tasks.EffectItemTask
import tasks.FontItemTask
import tv.athena.core.axis.Axis

/**
 * One category's effects in the maker's effect panel: a grid of pages of 15, the next asked when its end shows. A tap on
 * an effect not there yet downloads its zip and, when its text needs one, its font; a tap on a downloaded one selects it
 * and adds it to the maker's session (its preview).
 */
class TmEffectItemFragment : Fragment() {
    lateinit var viewModel: TmEffectItemViewModel
    private lateinit var adapter: TmEffectItemListAdapter
    /**
     * loading blocks a second request until the response observer clears it; more turns false once
     * the last page is reached.
     */
    private var loading = false
    private var more = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = GridLayoutManager(context, 4) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(TmEffectItemViewModel::class.java)
        // A missing type argument becomes an empty string rather than null.
        viewModel.effType = arguments?.getString(KEY_TYPE).orEmpty()
        adapter = TmEffectItemListAdapter(view.context)
        adapter.setOnItemClickListener { _, _, position -> onItemClick(adapter.getItem(position)) }
        val list = view as RecyclerView
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the list cannot scroll further down, that
                // is, at its bottom.
                if (more && !loading && !recyclerView.canScrollVertically(1)) load(viewModel.pageNum + 1)
            }
        })
        viewModel.effectList.observe(viewLifecycleOwner) { adapter.setList(it) }
        // Only items still in the adapter's list are redrawn; an item no longer there is ignored.
        viewModel.effectUpdate.observe(viewLifecycleOwner) { item ->
            val position = adapter.data.indexOf(item ?: return@observe)
            if (position >= 0) adapter.notifyItemChanged(position, STATUS_PAYLOAD)
        }
        viewModel.effectListResultRsp.observe(viewLifecycleOwner) { rsp ->
            loading = false
            // A response without data still clears loading but leaves the page and more unchanged,
            // so a later scroll asks for the same page again. Page 2 of 3 keeps more true; page 3
            // of 3 sets it false.
            rsp.data?.data?.let {
                viewModel.pageNum = it.page
                more = it.page < it.totalPageCount
            }
        }
        load(1)
    }

    private fun load(page: Int) {
        loading = true
        viewModel.loadEffectData(viewModel.effType, page)
    }

    private fun onItemClick(item: EffectItem) {
        // Without the download service, a tap does nothing.
        val service = Axis.getService(ComponentDownloadService::class.java) ?: return
        // Status 1 for both the effect and its font counts as ready; statuses -1 and 2 start a
        // download, and any other value does nothing.
        if (item.status == 1 && item.fontStatus == 1) {
            // Tapping the selected item again skips adding it twice; if the session refuses the
            // item because the player is not prepared yet, the selection stays unchanged.
            if (adapter.selectedItem !== item && !ViewModelProvider(requireActivity()).get(TemplateMakerViewModel::class.java).addEffectItem(item)) return
            adapter.selectedItem = item
            // Every row is redrawn, so the previously selected item is updated too.
            adapter.notifyItemRangeChanged(0, adapter.itemCount, STATUS_PAYLOAD)
            return
        }
        if (item.status == -1 || item.status == 2) service.startTask(EffectItemTask(item))
        // Only the first input's font is checked.
        val fontName = item.inputList?.firstOrNull()?.fontName
        if (fontName != null && (item.fontStatus == -1 || item.fontStatus == 2)) {
            viewModel.newCall(FontManger.getFontUrlByName(listOf(fontName))) { result ->
                val url = result.data?.firstOrNull()?.fontPath
                // With no URL found, the font is marked 2, so a later tap tries the lookup again.
                if (url == null) {
                    item.fontStatus = 2
                    viewModel.effectUpdate.value = item
                } else {
                    item.fontUrl = url
                    service.startTask(FontItemTask(item))
                }
            }
        }
    }

    companion object {
        private const val KEY_TYPE = "effect_type"
        private val STATUS_PAYLOAD = mapOf(TmEffectItemListAdapter.PAYLOAD_EVENT to TmEffectItemListAdapter.EVENT_STATUS)

        @JvmStatic
        fun newInstance(type: String?) = TmEffectItemFragment().apply { arguments = Bundle().apply { putString(KEY_TYPE, type) } }
    }
}
