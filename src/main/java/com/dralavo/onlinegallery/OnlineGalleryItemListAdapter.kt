/*
 * Binds OnlineImage items to grid cells that load each thumbnail with a placeholder color, and
 * wraps the library's LoadMoreModule so the fragment can end, complete or listen for further
 * pages. bindToRecyclerView only attaches this adapter; the fragment still sets the layout manager
 * and decoration itself.
 */
package com.dralavo.onlinegallery

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dralavo.imageloader.ImageLoader
import com.dralavo.onlinegallery.bean.OnlineImage

class OnlineGalleryItemListAdapter(context: Context?) : BaseQuickAdapter<OnlineImage, OnlineGalleryItemListAdapter.ExtendViewHolder>(R.layout.onlineitem_pic), LoadMoreModule {

    /**
     * The thumbnail shows the placeholder color while loading.
     */
    override fun convert(helper: ExtendViewHolder, item: OnlineImage) {
        item?.let {
            ImageLoader.with(context).load(helper.getView(R.id.thumbnail_img),item.thumb, R.color.online_placeholderDefault)
        }
    }

    fun bindToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.adapter = this
    }

    /**
     * Tells the load-more footer there are no further pages, so no more load-more callbacks fire.
     */
    fun loadMoreEnd() = loadMoreModule.loadMoreEnd()

    /**
     * Marks the current page as loaded so the footer can trigger the next load-more callback.
     */
    fun loadMoreComplete() = loadMoreModule.loadMoreComplete()

    fun setOnLoadMoreListener(listener: OnLoadMoreListener, recyclerView: RecyclerView) = loadMoreModule.setOnLoadMoreListener(listener)

    class ExtendViewHolder(val view: View) : BaseViewHolder(view) {
        var payloads: List<Any>? = null
    }

}
