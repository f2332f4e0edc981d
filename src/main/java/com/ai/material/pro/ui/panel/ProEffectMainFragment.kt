/*
 * The category response fills a row of tabs, and picking a tab binds a per-type list view model
 * whose effect list and update events feed a horizontal adapter. A tap on a ready item sets
 * effectItemClickResult on the shared edit view model, which the edit fragment turns into an added
 * effect. An item that still needs its file starts a download and is kept as pendingItem, so it is
 * added once its update arrives with status 1.
 */
package com.ai.material.pro.ui.panel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.ui.ProBaseFragment
import com.ai.material.pro.ui.ProVideoEditViewModel
import com.ai.material.pro.ui.panel.download.EffectDownloadTask
import com.ai.material.pro.ui.panel.download.ProDownloadService
import com.ai.material.proeditor.R
import com.bumptech.glide.Glide

/**
 * The effect panel of the pro editor: the server's categories as tabs, the effects of the chosen
 * category; a tap adds a downloaded effect (downloading it first when needed), the "none" item of a
 * one-at-a-time category takes its effect off.
 */
class ProEffectMainFragment : ProBaseFragment() {

    /**
     * Told when the panel appears, when back is pressed, and when the confirm button is tapped.
     */
    interface ProEffectCateListener {
        fun catePanelDidAppear()
        fun catePanelDidDisAppear()
        fun confirmEdit()
    }

    private var listener: ProEffectCateListener? = null
    private val mainViewModel: ProEffectMainViewModel by activityViewModels()
    private val editViewModel: ProVideoEditViewModel by activityViewModels()
    private var listViewModel: ProEffectListViewModel? = null
    private val adapter = EffectAdapter()
    private var pendingItem: EffectItem? = null

    fun setListener(l: ProEffectCateListener) {
        listener = l
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.material_pro_effect_main_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.effectRv).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@ProEffectMainFragment.adapter
        }
        view.findViewById<View>(R.id.confirmBtn).setOnClickListener { listener?.confirmEdit() }
        // A response without data clears the tabs.
        mainViewModel.effectCategoryRsp.observe(viewLifecycleOwner) { rsp -> showCategories(rsp.data ?: emptyList()) }
        mainViewModel.loadEffectCategory()
        listener?.catePanelDidAppear()
    }

    private fun showCategories(categories: List<EffectCategory>) {
        val tabs = view?.findViewById<LinearLayout>(R.id.cateTabs) ?: return
        tabs.removeAllViews()
        categories.forEach { cate ->
            tabs.addView(TextView(tabs.context).apply {
                text = cate.name ?: cate.type
                setPadding(24, 12, 24, 12)
                setOnClickListener { selectCategory(cate) }
            })
        }
        // The first category is chosen at once; with no categories, the list keeps what it showed.
        categories.firstOrNull()?.let { selectCategory(it) }
    }

    /** Shows the effects of a category (its own list model, kept by the category's type). */
    fun selectCategory(cate: EffectCategory) {
        // The previous category's observers are removed first, so updates from a category no
        // longer shown don't reach the adapter or trigger adds.
        listViewModel?.effectList?.removeObservers(viewLifecycleOwner)
        listViewModel?.effectUpdate?.removeObservers(viewLifecycleOwner)
        // Keying the model by type means returning to a category reuses its loaded list; the list
        // loads page 1 only when it has no value yet.
        val model = ViewModelProvider(this)[cate.type, ProEffectListViewModel::class.java]
        listViewModel = model
        model.effectCate = cate
        model.effectList.observe(viewLifecycleOwner) { adapter.setItems(it) }
        model.effectUpdate.observe(viewLifecycleOwner) { item ->
            adapter.notifyDataSetChanged()
            // Only the item tapped while downloading is added, and only once it is done (status
            // 1); the identity check ignores other items' updates.
            if (item === pendingItem && item.status == 1) {
                pendingItem = null
                editViewModel.effectItemClickResult.value = item
            }
        }
        if (model.effectList.value == null) model.loadEffectList(cate.type, 1)
    }

    private fun onEffectClick(item: EffectItem) {
        // id -1 is the "none" item: it removes the type's current single-action effect, if there
        // is one, and forgets it.
        if (item.id == -1) {
            mainViewModel.getSingleActionEffectByType(item.effType)?.let { editViewModel.removeEffects(listOf(it)) }
            mainViewModel.removeSingleActionEffectItem(item.effType)
            return
        }
        // Status 1 adds the effect at once and status 0 is ignored while loading; any other
        // status, such as 2 after a failed download, starts a new download.
        if (item.status == 1) {
            editViewModel.effectItemClickResult.value = item
        } else if (item.status != 0) {
            pendingItem = item
            ProDownloadService.startTask(EffectDownloadTask(item))
        }
    }

    fun onBackPressed() {
        listener?.catePanelDidDisAppear()
    }

    private inner class EffectAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items: List<EffectItem> = emptyList()

        fun setItems(list: List<EffectItem>) {
            items = list
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.material_pro_item_effect, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<ImageView>(R.id.image_view).let { Glide.with(it).load(item.effImg).into(it) }
            // The "none" item (id -1) shows a fixed name; the status label reads loading for 0,
            // failed for 2, and is blank otherwise.
            holder.itemView.findViewById<TextView>(R.id.name_tv).text = if (item.id == -1) getString(R.string.material_pro_effect_none) else item.name
            holder.itemView.findViewById<TextView>(R.id.status_tv).text = when (item.status) {
                0 -> getString(R.string.material_pro_effect_loading)
                2 -> getString(R.string.material_pro_effect_failed)
                else -> ""
            }
            holder.itemView.setOnClickListener { onEffectClick(item) }
        }
    }
}
