/*
 * Shows video covers in a two-column grid with load-more support, sizing each cover from the
 * item's aspect ratio and loading it with Glide. convert sends type-0 items to bindCover, and only
 * type 0 is registered, in init. updateData replaces the list on a fresh load and appends
 * otherwise.
 */
package com.obdelia.luluchatchannel.videolist

import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obdelia.luluchatchannel.R
import com.obdelia.luluchatchannel.module.bean.VideoItem
import util.ScreenUtil
import java.util.Random

class VideoListAdapter(var activity: AppCompatActivity) : BaseMultiItemQuickAdapter<VideoItem, BaseViewHolder>(null), LoadMoreModule {
    /**
     * Half the screen width after a 2dp gap; e.g. 1080px screen at density 3 gives (1080 - 6) / 2
     * = 537px.
     */
    var coverWidth = (ScreenUtil.screenWidth(activity) - ScreenUtil.dpToPx(activity, 2f)) / 2
    private val placeholderColors = intArrayOf(
        R.color.chPlaceholderBg1, R.color.chPlaceholderBg2, R.color.chPlaceholderBg3,
        R.color.chPlaceholderBg4, R.color.chPlaceholderBg5,
    )

    init {
        addItemType(0, R.layout.ch_video_list_item)
    }

    public override fun convert(helper: BaseViewHolder, item: VideoItem) {
        when (item?.itemType) {
            0 -> bindCover(helper, item)
        }
    }

    private fun bindCover(helper: BaseViewHolder?, item: VideoItem?) {
        val imageView: ImageView? = helper?.getView(R.id.cover_iv)
        // Without usable dimensions the cover is 16:9 portrait: 537px wide gives 954px high.
        var coverHeight = (coverWidth * (16f / 9)).toInt()
        if ((item?.height ?: 0) > 0 && (item?.width ?: 0) > 0) {
            // Applied only when both sides are positive; a 1280x720 item gives 537 * 0.5625 =
            // 302px.
            coverHeight = (coverWidth * ((item?.height ?: 0) * 1f / (item?.width ?: 1))).toInt()
        }
        // The height is set on every bind so a recycled view does not keep the previous item's
        // height.
        imageView?.layoutParams?.height = coverHeight
        imageView?.requestLayout()
        imageView?.let {
            // The placeholder colour is drawn at random from the five entries on each bind.
            Glide.with(activity)
                .load(item?.coverUrl)
                .placeholder(placeholderColors[Random().nextInt(placeholderColors.size)])
                .into(it)
        }
    }

    fun updateData(data: List<VideoItem>, isFresh: Boolean) {
        if (isFresh) {
            // The page is copied into a new list before it replaces the adapter's data.
            val result = ArrayList<VideoItem>()
            result.addAll(data)
            setNewData(result)
        } else {
            addData(data)
        }
    }
}
