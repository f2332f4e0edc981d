/*
 * Binds the share row's labels to icons and spacing. For each label, convert picks a drawable and
 * enables the icon only when the matching app is installed, or always for "Other". It then sets
 * margins: a 12dp left inset on the first item, a 12dp right inset on the last, and the computed
 * itemMargin as every other gap. Clicks are reported from the shareFl container, not from the
 * icon.
 */
package com.ai.fly.biz.material.edit

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.R
import com.ai.fly.share.ShareAppChecker
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dralavo.commonutil.util.ActivityUtils
import com.dralavo.commonutil.util.DensityUtil

class MaterialEditResultShareAdapter(context: Context?)
    : BaseQuickAdapter<String, BaseViewHolder>(R.layout.material_edit_result_share_item) {

    /**
     * Spreads the gaps so that about 5.6 icons of 48dp fit across the screen beside a 12dp inset.
     * With a 1080px width, 48dp as 144px and 12dp as 36px, (1080 − 806.4 − 36) / 5 = 47.52, which
     * truncates to 47px.
     */
    private val itemMargin: Int = ((DensityUtil.getScreenWidth() - DensityUtil.dip2px(48f) * 5.6f - DensityUtil.dip2px(12f)) / 5).toInt()
    /**
     * The cast requires the passed context to be a non-null Activity, or construction throws.
     */
    var activity: Activity? = context as Activity

    init {
        // Makes the container report child clicks, which reach the listener set in
        // MaterialEditResultBaseFragment.initShareList.
        addChildClickViewIds(R.id.shareFl)
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        item?.let {
            // The position is the label's first index in data, so it is correct only while the
            // labels are unique.
            val pos = data.indexOf(item)
            helper.getView<ImageView>(R.id.share_iv).run {
                helper.getView<View>(R.id.shareFl).let { shareFl ->
                    val flp = shareFl.layoutParams as? RecyclerView.LayoutParams
                    when(item){
                        "Tiktok" -> {
                            // isEnabled is set on the icon alone and the shareFl container still
                            // takes clicks, so a missing app's item still reaches onShareClick and
                            // its toast.
                            isEnabled = ShareAppChecker.isInstalled(activity)
                            setImageResource(R.drawable.vw_tiktok_selector)
                            flp?.rightMargin = itemMargin
                        }
                        "Instagram" -> {
                            isEnabled = ActivityUtils.isPackageInstalled("com.instagram.android", 16384)
                            setImageResource(R.drawable.vw_instagram_selector)
                            flp?.rightMargin = itemMargin
                        }
                        "Facebook" -> {
                            isEnabled = ActivityUtils.isPackageInstalled("com.facebook.katana", 16384)
                            setImageResource(R.drawable.vw_facebook_selector)
                            flp?.rightMargin = itemMargin
                        }
                        "WhatsApp" -> {
                            isEnabled = ActivityUtils.isPackageInstalled("com.whatsapp", 16384)
                            setImageResource(R.drawable.vw_whatsapp_selector)
                            flp?.rightMargin = itemMargin
                        }
                        "Messenger" -> {
                            isEnabled = ActivityUtils.isPackageInstalled("com.facebook.orca", 16384)
                            setImageResource(R.drawable.vw_messenger_selector)
                            flp?.rightMargin = itemMargin
                        }
                        "Other" -> {
                            isEnabled = true
                            setImageResource(R.drawable.vw_others_selector)
                            flp?.rightMargin = itemMargin
                        }
                    }
                    if (pos == 0){
                        flp?.leftMargin = DensityUtil.dip2px(12f)
                    }else{
                        flp?.leftMargin = 0
                    }
                    // This runs after the when block, so for the last item the 12dp replaces the
                    // itemMargin set above.
                    if (pos == data.size - 1){
                        flp?.rightMargin = DensityUtil.dip2px(12f)
                    }
                    // The params are assigned back so the view applies the changed margins; if
                    // they are not RecyclerView.LayoutParams, flp is null and no margin is
                    // changed.
                    flp?.run {
                        shareFl.layoutParams = this
                    }
                }
            }
        }
    }
}
