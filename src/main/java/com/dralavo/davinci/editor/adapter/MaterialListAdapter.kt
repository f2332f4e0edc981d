package com.dralavo.davinci.editor.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dralavo.davinci.R

/**
 * The horizontal lists of the background and sticker panels, with the load-more calls in the form
 * the panels use.
 */
abstract class MaterialListAdapter<T> : BaseQuickAdapter<T, BaseViewHolder>(R.layout.de_item_material), LoadMoreModule {

    fun loadMoreComplete() = loadMoreModule.loadMoreComplete()

    fun loadMoreEnd() = loadMoreModule.loadMoreEnd()

    fun loadMoreFail() = loadMoreModule.loadMoreFail()

    fun setLoadMoreView(view: BaseLoadMoreView) {
        loadMoreModule.loadMoreView = view
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener, recyclerView: RecyclerView) {
        loadMoreModule.setOnLoadMoreListener(listener)
    }

    /** Shows the entry's label, cover, lock and download state. */
    protected fun bind(holder: BaseViewHolder, label: String?, cover: String?, locked: Boolean, loading: Boolean, selected: Boolean) {
        holder.setText(R.id.labelTv, label ?: "")
        holder.setGone(R.id.labelTv, label == null)
        holder.setGone(R.id.lockTv, !locked)
        holder.setGone(R.id.loadingPb, !loading)
        holder.itemView.isSelected = selected
        val coverIv = holder.getView<ImageView>(R.id.coverIv)
        if (cover != null) Glide.with(coverIv).load(cover).into(coverIv) else coverIv.setImageDrawable(null)
    }
}
