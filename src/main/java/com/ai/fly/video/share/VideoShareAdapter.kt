/*
 * Binds a list of share-target labels to a row of item views. For each label, convert sets the
 * icon, the caption and whether the item is enabled, where enabled mostly follows an app-installed
 * check. It then sets the item's margins from the label's position in data. Taps on shareLl are
 * reported through the adapter's child-click listener.
 */
package com.ai.fly.video.share

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.share.ShareAppChecker
import com.ai.fly.video.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dralavo.commonutil.util.ActivityUtils
import com.dralavo.commonutil.util.DensityUtil

class VideoShareAdapter(context: Context?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.video_share_item) {

    val smallMargin = DensityUtil.dp(7f)
    /**
     * Edge spacing is 7dp plus 15dp, that is 22dp, against 7dp between items.
     */
    val largeMargin = smallMargin + DensityUtil.dp(15f)

    var activity: Activity? = (context as Activity)

    init {
        addChildClickViewIds(R.id.shareLl)
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        item ?: return

        // Position is looked up by label, so a repeated label takes the margins of its first
        // occurrence.
        val old = data.indexOf(item)

        val mediaIv: ImageView = helper.getView(R.id.shareIv)
        val mediaLl: View = helper.getView(R.id.shareLl)
        // Null when the item's params are not RecyclerView.LayoutParams, and then the margins are
        // left unchanged.
        var lp: ViewGroup.MarginLayoutParams? = mediaLl.layoutParams as? RecyclerView.LayoutParams

        // A label that matches no branch keeps the icon, caption and enabled state from the view's
        // previous binding.
        when (item) {
            "Facebook" -> {
                mediaIv.isEnabled = ActivityUtils.isInstalled("com.facebook.katana", 16384)
                mediaIv.setImageResource(R.drawable.vw_facebook_selector)
                helper.setText(R.id.shareTv, R.string.str_share_facebook)
            }
            "Messenger" -> {
                mediaIv.isEnabled = ActivityUtils.isInstalled("com.facebook.orca", 16384)
                mediaIv.setImageResource(R.drawable.vw_messenger_selector)
                helper.setText(R.id.shareTv, R.string.share_messenger)
            }
            "WhatsApp" -> {
                mediaIv.isEnabled = ActivityUtils.isInstalled("com.whatsapp", 16384)
                mediaIv.setImageResource(R.drawable.vw_whatsapp_selector)
                helper.setText(R.id.shareTv, R.string.str_share_whatsapp)
            }
            "Tiktok" -> {
                mediaIv.isEnabled = ShareAppChecker.isInstalled(activity)
                mediaIv.setImageResource(R.drawable.vw_tiktok_selector)
                helper.setText(R.id.shareTv, R.string.share_tiktok)
            }
            "Instagram" -> {
                mediaIv.isEnabled = ActivityUtils.isInstalled("com.instagram.android", 16384)
                mediaIv.setImageResource(R.drawable.vw_instagram_selector)
                helper.setText(R.id.shareTv, R.string.str_share_instagram)
            }
            "Other" -> {
                // Always enabled, with no installed-app check.
                mediaIv.isEnabled = true
                mediaIv.setImageResource(R.drawable.vw_others_selector)
                helper.setText(R.id.shareTv, R.string.share_others)
            }

        }

        lp?.let {
            // With three items, index 0 gets 22dp left and 7dp right, index 1 gets 7dp on both
            // sides, and index 2 gets 7dp left and 22dp right.
            if (old == 0) {
                it.leftMargin = largeMargin
                it.rightMargin = smallMargin
            } else {
                it.leftMargin = smallMargin
                it.rightMargin = smallMargin
            }
            // This runs after the first-item branch, so a single-item list ends up with 22dp on
            // both sides.
            if (old == data.size - 1) {
                it.rightMargin = largeMargin
            }
            // Setting the params again makes the view lay out with the new margins.
            mediaLl.layoutParams = it
        }
    }
}
