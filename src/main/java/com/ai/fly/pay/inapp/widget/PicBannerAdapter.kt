/*
 * Binds each Pic into a banner page built from pay_exit_dialog_pic_item, loading the cover image
 * through ImageLoader with a fallback drawable and setting the title text.
 */
package com.ai.fly.pay.inapp.widget

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.ai.fly.pay.R
import com.dralavo.imageloader.ImageLoader
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class PicBannerAdapter(val context: Context?) : BaseBannerAdapter<Pic>() {


    override fun getLayoutId(viewType: Int): Int = R.layout.pay_exit_dialog_pic_item


    override fun bindData(holder: BaseViewHolder<Pic>?, pic: Pic?, position: Int, pageSize: Int) {
        // Null holders, pictures or fields pass through as nulls; the title is set only when the
        // holder finds the titleTv view.
        ImageLoader.with(context).load(holder?.findViewById(R.id.coverIv) as ImageView?, pic?.cover, R.drawable.default_cover_bg_no_corner)
        (holder?.findViewById(R.id.titleTv) as TextView?)?.text = pic?.title
    }

}
