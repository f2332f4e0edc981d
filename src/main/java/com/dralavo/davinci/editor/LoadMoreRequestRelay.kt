package com.dralavo.davinci.editor

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Adapts a lambda to BaseQuickAdapter's load-more callback, run on every request.
 */
internal class LoadMoreRequestRelay(
    val onLoadMore: () -> Unit
) : BaseQuickAdapter.RequestLoadMoreListener {

    override fun onLoadMoreRequested() {
        onLoadMore()
    }

}
