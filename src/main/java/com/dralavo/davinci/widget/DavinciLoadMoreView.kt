/*
 * Supplies the load-more footer for the BaseQuickAdapter library's lists: one layout is inflated
 * per footer, and the base class shows one of its four child views for loading, complete, end or
 * failed. The class is open so DeLoadMoreView can reuse it unchanged.
 */
package com.dralavo.davinci.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dralavo.davinci.R

/** The load-more cell at the end of the editor's horizontal lists. */
open class DavinciLoadMoreView : BaseLoadMoreView() {
    override fun getRootView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.de_load_more, parent, false)

    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.loadMoreLoading)
    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.loadMoreComplete)
    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.loadMoreEnd)
    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.loadMoreFail)
}
