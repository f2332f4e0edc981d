/*
 * Binds a list of snapshot image paths to record-slot rows, where an empty string marks a slot not
 * yet filled. setNewData counts the filled entries, so convert can give the slot at that position
 * the selected placeholder and show numbered labels on empty slots.
 */
package com.yy.bi.videoeditor.record.ui

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yy.bi.videoeditor.R

/**
 *  录制截图列表adapter
 */
class RecordSnapshotAdapter : BaseQuickAdapter<String, BaseViewHolder> {

    constructor(layoutResId: Int, data: MutableList<String>?) : super(layoutResId, data)

    constructor(data: MutableList<String>?) : this(R.layout.video_editor_item_effect_record, data)

    /**
     * 实际有效截图数量,不含空字符串
     */
    var snapshotCount = 0
        private set

    override fun setNewData(data: MutableList<String>?) {
        // Counted before super so rows bound during the update see the new count; in this class,
        // only this method changes it.
        snapshotCount = 0
        data?.forEach {
            if (it != "") {
                snapshotCount++
            }
        }
        super.setNewData(data)
    }


    constructor() : this(R.layout.video_editor_item_effect_record, ArrayList())

    override fun convert(helper: BaseViewHolder, item: String) {
        val view =
                helper.getView<ImageView>(R.id.snapshot_img)
        view?.let {
            // The row whose position equals the filled count gets the selected image, e.g. with
            // two filled paths that is the third row. Placeholder and error share one drawable, so
            // a path that cannot load still shows the slot image.
            val default =
                    if (helper.layoutPosition
                            == snapshotCount) R.drawable.video_editor_img_record_seleted else R.drawable.video_editor_img_effect_record_unseleted
            Glide.with(it)
                    .load(item)
                    .placeholder(default)
                    .error(default)
                    .into(view)
            // The 1-based index label is visible only on empty slots.
            if (item.equals("")) {
                helper.setVisible(R.id.snapshot_index, true)
            } else {
                helper.setVisible(R.id.snapshot_index, false)
            }
        }
        helper.setText(R.id.snapshot_index, "${helper.layoutPosition + 1}")

    }
}
