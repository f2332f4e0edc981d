package com.dralavo.davinci.editor

import com.chad.library.adapter.base.listener.OnLoadMoreListener

/**
 * Adapts a lambda to BaseQuickAdapter's load-more callback, run on every request.
 */
internal class LoadMoreRequestRelay(
    val onLoadMore: () -> Unit
) : OnLoadMoreListener {

    override fun onLoadMore() {
        onLoadMore()
    }

}
