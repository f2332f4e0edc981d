package com.ai.fly.user.homepage.adapter

import android.widget.ImageView
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.user.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dralavo.imageloader.ImageLoader

/** The grid cells of a user's moments: the cover of each video; from names the page that shows them. */
class UserVideoAdapter(val from: String) : BaseQuickAdapter<MomentWrap, BaseViewHolder>(R.layout.user_video_item), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: MomentWrap) {
        ImageLoader.with(context).load(holder.getView<ImageView>(R.id.coverIv), item.tVideo?.sCoverUrl, R.drawable.user_cover_placeholder)
    }
}
