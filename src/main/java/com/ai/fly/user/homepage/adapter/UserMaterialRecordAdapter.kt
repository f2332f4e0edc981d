/*
 * Binds each template record of a user to a grid cell: convert loads the record's picture into
 * coverIv, passing user_cover_placeholder as the placeholder, and puts its name in nameTv.
 * LoadMoreModule lets the list load further pages.
 */
package com.ai.fly.user.homepage.adapter

import android.widget.ImageView
import com.ai.fly.base.wup.VF.MaterRecordWrap
import com.ai.fly.user.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dralavo.imageloader.ImageLoader

/** The grid cells of the templates a user made videos with: picture and name. */
class UserMaterialRecordAdapter : BaseQuickAdapter<MaterRecordWrap, BaseViewHolder>(R.layout.user_material_record_item), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: MaterRecordWrap) {
        ImageLoader.with(context).load(holder.getView<ImageView>(R.id.coverIv), item.sMatPic, R.drawable.user_cover_placeholder)
        holder.setText(R.id.nameTv, item.sMatName)
    }
}
