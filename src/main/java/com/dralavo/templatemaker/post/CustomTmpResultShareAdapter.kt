/*
 * Binds one share label per row to a share-target icon and sets its horizontal margins in a
 * horizontal RecyclerView. The enabled state of each icon follows whether the matching app is
 * installed, so a disabled selector state shows when it is not. The margins depend on the row's
 * position in the data list.
 */
package com.dralavo.templatemaker.post

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.share.ShareAppChecker
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dralavo.commonutil.util.ActivityUtils
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.templatemaker.R

class CustomTmpResultShareAdapter(context: Context) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.cutom_tmp_result_share_item) {

    // Spacing that lets about 5.6 share items fit across the screen
    @JvmField
    val itemMargin =
        ((DensityUtil.getScreenWidth() - DensityUtil.dpToPx(48f) * 5.6f - DensityUtil.dpToPx(12f)) / 5).toInt()

    @JvmField
    var activity: Activity? = context as Activity

    init {
        // Registering this view routes its taps to the adapter's child-click listener instead of
        // the item-click listener.
        addChildClickViewIds(R.id.shareFl)
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        item ?: return
        // indexOf returns the first match, so duplicate labels all take the first copy's position
        // for the edge-margin checks.
        val index = data.indexOf(item)

        val shareIv = helper.getView<ImageView>(R.id.share_iv)
        val shareFl: View = helper.getView(R.id.shareFl)
        // If the parent supplies other LayoutParams, this is null and every margin change below is
        // skipped.
        val params = shareFl.layoutParams as? RecyclerView.LayoutParams
        // Each known label sets its icon and the shared right spacing. The "Other" entry is always
        // enabled.
        when (item) {
            "Tiktok" -> {
                shareIv.isEnabled = ShareAppChecker.isInstalled(activity)
                shareIv.setImageResource(R.drawable.vw_tiktok_selector)
                params?.rightMargin = itemMargin
            }
            "Other" -> {
                shareIv.isEnabled = true
                shareIv.setImageResource(R.drawable.vw_others_selector)
                params?.rightMargin = itemMargin
            }
            "Facebook" -> {
                shareIv.isEnabled = ActivityUtils.isAppInstalled(
                    "com.facebook.katana",
                    16384
                )
                shareIv.setImageResource(R.drawable.vw_facebook_selector)
                params?.rightMargin = itemMargin
            }
            "Messenger" -> {
                shareIv.isEnabled =
                    ActivityUtils.isAppInstalled("com.facebook.orca", 16384)
                shareIv.setImageResource(R.drawable.vw_messenger_selector)
                params?.rightMargin = itemMargin
            }
            "WhatsApp" -> {
                shareIv.isEnabled =
                    ActivityUtils.isAppInstalled("com.whatsapp", 16384)
                shareIv.setImageResource(R.drawable.vw_whatsapp_selector)
                params?.rightMargin = itemMargin
            }
            "Instagram" -> {
                shareIv.isEnabled =
                    ActivityUtils.isAppInstalled("com.instagram.android", 16384)
                shareIv.setImageResource(R.drawable.vw_instagram_selector)
                params?.rightMargin = itemMargin
            }
        }
        // Only the first row gets a 12 dp leading inset. The leftMargin is reset to 0 otherwise,
        // because recycled holders keep their earlier margins.
        if (index == 0) {
            params?.leftMargin = DensityUtil.dpToPx(12f)
        } else {
            params?.leftMargin = 0
        }
        // The last row overrides the shared spacing with a 12 dp trailing inset. A single-item
        // list gets both insets.
        if (index == data.size - 1) {
            params?.rightMargin = DensityUtil.dpToPx(12f)
        }
        if (params != null) {
            // Assigning the params back requests a layout pass, so the edited margins take effect.
            shareFl.layoutParams = params
        }
    }

}
