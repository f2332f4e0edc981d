package com.obdelia.luluchatchannel.widget

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.obdelia.luluchatchannel.R

class PreviewLoadMoreView: LoadMoreView() {

    /**
     * The layout resource ID of the loading layout when loading the next page.
     *
     * @return Resource ID of loading layout
     */
    override fun getLayoutId(): Int {
        // Each view id returned below must be declared in this layout, since the load-more states
        // are shown through those ids.
        return R.layout.ch_preview_load_more_view
    }
    override fun getLoadingViewId(): Int {
        return R.id.load_more_loading_view
    }
    /**
     * The id of the complete load more layout.
     *
     * @return the id of complete load more layout.
     */
    override fun getLoadEndViewId(): Int {
        return R.id.load_more_load_end_view
    }
    /**
     * The id of the load more error layout.
     *
     * @return the id of load more error layout.
     */
    override fun getLoadFailViewId(): Int {
        return R.id.load_more_load_fail_view
    }
}
