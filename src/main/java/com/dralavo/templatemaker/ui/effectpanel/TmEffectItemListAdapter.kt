/*
 * Binds EffectItem rows for a BRVAH list: each row shows the effect image plus four overlay views
 * (selectView, loadingMask, downloadMark, loadingPb). The overlays follow the item's download
 * status and whether it matches selectedItem. onBindViewHolder stores the payload list on the
 * ExtendViewHolder before delegating, so convert can tell a full bind (no payloads) from a partial
 * refresh keyed by PAYLOAD_EVENT.
 */
package com.dralavo.templatemaker.ui.effectpanel

import android.content.Context
import android.view.View
import com.ai.fly.utils.ImageOptionsHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dralavo.imageloader.ImageLoader
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.R.id
import com.dralavo.templatemaker.bean.EffectItem

class TmEffectItemListAdapter(context: Context) :
        BaseQuickAdapter<EffectItem, TmEffectItemListAdapter.ExtendViewHolder>(R.layout.tm_effect_item_layout) {

    /**
     * A payload convert understands is a Map from PAYLOAD_EVENT to EVENT_SEL or EVENT_STATUS, and
     * from PAYLOAD_PARAM to that event's argument.
     */
    companion object {
        const val PAYLOAD_EVENT = "PAYLOAD_EVENT"
        const val PAYLOAD_PARAM = "PAYLOAD_PARAM"

        const val EVENT_STATUS = "event_status"
        const val EVENT_SEL = "event_sel"
    }

    var selectedItem: EffectItem? = null
        set(selectedItem) {
            // Items count as the same when both id and type match, so assigning an equal item
            // keeps the old object; assigning never redraws any row by itself.
            if (field?.id == selectedItem?.id && field?.type == selectedItem?.type) {
                return
            }
            field = selectedItem
        }


    override fun convert(helper: ExtendViewHolder, item: EffectItem) {
        if (item != null) {
            val payloadList = helper.payloads

            // Non-empty payloads only change the overlays and leave the image as already loaded.
            if (payloadList != null && payloadList.size > 0) {

                for (pl in payloadList) {

                    // Payloads that are not Maps are skipped.
                    val payload = pl as? Map<String, Any?> ?: continue

                    val event = payload[PAYLOAD_EVENT]

                    val param = payload[PAYLOAD_PARAM]

                    if (event == EVENT_SEL) {
                        // EVENT_SEL needs a Boolean param or this cast throws; the three download
                        // overlays are hidden whatever the item's status is.
                        val isSelected = param as Boolean
                        helper.setGone(id.selectView, isSelected)

                        helper.setGone(id.loadingMask, false)
                        helper.setGone(id.downloadMark, false)
                        helper.setGone(id.loadingPb, false)
                    } else if (event == EVENT_STATUS) {
                        updateStatusViews(item, helper)
                    }
                }
            } else {
                ImageLoader.with(context)
                    .load(helper.getView(id.effectImgTv), item.effImg, ImageOptionsHelper.defaultOptions())
                updateStatusViews(item, helper)
            }
        }
    }

    override fun onBindViewHolder(
            holder: ExtendViewHolder,
            positions: Int,
            payloads: MutableList<Any>
    ) {
        // Set on every bind, so a full bind leaves an empty list here rather than the previous
        // partial payloads.
        holder.payloads = payloads
        super.onBindViewHolder(holder, positions)
    }

    /**
     * Status -1 or 2 shows only downloadMark, 1 shows selectView only for the selected item, and 0
     * shows loadingMask and loadingPb; any other status leaves the four views as the recycled
     * holder had them.
     */
    fun updateStatusViews(item: EffectItem, holder: ExtendViewHolder) {
        /**
         * -1 没有下载
         * 1 下载成功，已应用
         * 0 下载中
         * 2 下载失败
         */
        when (item.status) {
            -1, 2 -> {
                //展示下载标志，默认不展示效果图
                holder.setGone(id.selectView, false)
                holder.setGone(id.loadingMask, false)
                holder.setGone(id.downloadMark, true)
                holder.setGone(id.loadingPb, false)
            }
            // 下载成功，应用
            1 -> {
                val selected = selectedItem?.id == item.id && selectedItem?.type == item.type
                //展示图片，默认不展示下载标志
                holder.setGone(id.selectView, selected)
                holder.setGone(id.loadingMask, false)
                holder.setGone(id.downloadMark, false)
                holder.setGone(id.loadingPb, false)
            }
            //下载中
            0 -> {
                //展示图片、加载中视图
                holder.setGone(id.selectView, false)
                holder.setGone(id.loadingMask, true)
                holder.setGone(id.downloadMark, false)
                holder.setGone(id.loadingPb, true)
            }
        }
    }

    class ExtendViewHolder(val view: View) : BaseViewHolder(view) {
        /**
         * Holds the payloads of the current bind for convert to read.
         */
        var payloads: MutableList<Any>? = null

        /** As in BRVAH 2, which this adapter was written for: true shows the view, false hides it (gone). */
        override fun setGone(viewId: Int, visible: Boolean): BaseViewHolder = super.setGone(viewId, !visible)
    }

}
