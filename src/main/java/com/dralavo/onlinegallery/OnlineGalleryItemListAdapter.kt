package com.dralavo.onlinegallery

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.imageloader.ImageLoader
import com.dralavo.onlinegallery.bean.OnlineImage

class OnlineGalleryItemListAdapter(context: Context?) : BaseQuickAdapter<OnlineImage, OnlineGalleryItemListAdapter.ExtendViewHolder>(R.layout.onlineitem_pic) {

    /**
     * Null items bind nothing; the thumbnail shows the placeholder color while loading.
     */
    override fun convert(helper: ExtendViewHolder, item: OnlineImage?) {
        item?.let {
            ImageLoader.with(mContext).load(helper.getView(R.id.thumbnail_img),item.thumb, R.color.online_placeholderDefault)
        }
    }

    class ExtendViewHolder(val view: View) : BaseViewHolder(view) {
        var payloads: List<Any>? = null
    }

}
