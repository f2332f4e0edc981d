package com.dralavo.templatemaker.collection

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.utils.ImageOptionsHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.imageloader.ImageLoader
import com.dralavo.templatemaker.R

class TmpBgCollectionAdapter(context: Context?) : BaseQuickAdapter<MomentWrap, BaseViewHolder>(R.layout.tmp_bg_collection_list_item), LoadMoreModule {

    // The load-more calls in the form the screen uses.
    fun loadMoreComplete() = loadMoreModule.loadMoreComplete()
    fun loadMoreEnd(gone: Boolean = false) = loadMoreModule.loadMoreEnd(gone)
    fun loadMoreFail() = loadMoreModule.loadMoreFail()
    fun setOnLoadMoreListener(listener: OnLoadMoreListener, recyclerView: RecyclerView) = loadMoreModule.setOnLoadMoreListener(listener)

    override fun convert(helper: BaseViewHolder, item: MomentWrap) {
        helper.getView<View>(R.id.coverIv)?.let { v ->
            v.layoutParams = v.layoutParams?.apply { width = layoutParam.width; height = layoutParam.height } ?: RecyclerView.LayoutParams(layoutParam)
        }
        ImageLoader.with(context).load(helper.getView<ImageView>(R.id.coverIv), item?.tVideo?.sCoverUrl, ImageOptionsHelper.Companion.defaultOptions())
    }

    // Two columns with a 2dp gap, height at 1.43 times the width
    private val layoutParam by lazy {
        // The size is computed once, on first bind, and used for every cover; e.g. 1080px screen,
        // 2dp = 6px: w = (1080 - 6) / 2 = 537.
        val w = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(2f)) / 2
        // Truncated, so 537 * 1.43 = 767.91 gives 767.
        val h = (w * 1.43).toInt()

        RecyclerView.LayoutParams(w, h)
    }
}
