/*
 * Grid adapter for picking local media: each row shows a cover, duration, selection mark and
 * selection index, and unselected rows are dimmed once the selection limit is reached. Selection
 * state lives outside the adapter and is read on each bind through LocalItemListener, while the
 * limit check sums base counts and selected lists from MultiClipViewModel according to mode.
 * Tapping a cover either reports a selection or asks to play, and a file missing on disk is
 * reported and its row removed. Partial rebinds with payloads refresh only selection state and the
 * click handler.
 */
package com.bi.minivideo.main.camera.localvideo

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.imageload.DiskCacheConfig

import com.ai.fly.utils.MediaSaver
import com.bi.baseapi.service.image.IImageService
import com.bi.baseui.basecomponent.BaseLinkFragment
import com.bi.minivideo.camera.LocalMediaInfo
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipViewModel
import com.bi.minivideo.utils.TimeFormatUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.mobile.util.BasicFileUtils
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.StringUtils
import com.yy.mobile.util.log.MLog

import tv.athena.core.axis.Axis

/**
 * mode 1 counts against the primary selection and any other value against the secondary one;
 * selectLimit is the count at which unselected rows become disabled.
 */
class LocalAdapter(
    private val fragment: BaseLinkFragment,
    private val model: MultiClipViewModel,
    private val selectLimit: Int,
    private val mode: Int,
    private val itemListener: LocalItemListener
) :

    RecyclerView.Adapter<VideoViewHolder>() {

    /**
     * Created once and applied to the index label of each selected row.
     */
    private val typeface = Typeface.create("roboto", Typeface.NORMAL)
    /**
     * Backing list, public and mutable; changes made through addItems, replaceItems or removeItem
     * send RecyclerView the matching notifications.
     */
    val items: MutableList<LocalMediaInfo> = ArrayList()
    private val inflater: LayoutInflater = LayoutInflater.from(fragment.context)


    /**
     *  Item选中、播放监听
     */
    interface LocalItemListener {

        fun isShowDuration(): Boolean

        /**
         *  判断视频是否被选中
         */
        fun isSelected(path: String): Boolean

        /**
         *  获取选中视频的序号
         */
        fun getSelectedIndex(path: String): Int

        /**
         * 选中Item监听
         */
        fun onItemSelected(info: LocalMediaInfo, position: Int, iterator: MutableIterator<LocalMediaInfo>?)

        /**
         * 点击播放Item
         */
        fun onItemPlay(info: LocalMediaInfo, current: Long, pos: Int)

        fun onFileMissing()
    }

    override fun getItemCount(): Int = items.size

    /**
     * itemCount is read after addAll, so start - newDatas.size is the first new index: 10 existing
     * plus 5 new gives size 15 and inserts range 10..14; nothing is notified while the list is
     * still empty.
     */
    fun addItems(newDatas: List<LocalMediaInfo>) {
        items.addAll(newDatas)
        val start = itemCount
        if (start > 0)
            notifyItemRangeInserted(start - newDatas.size, newDatas.size)
    }

    /**
     * Separate counting adds only this mode's base count and list; otherwise it takes the total
     * base count plus both lists. Example: mode 1, counted separately, primary base 2 and 3
     * primary picks gives 5. Each selected LiveData must hold a value, or !! throws.
     */
    fun getSelectedCount(): Int {
        var selectedCount: Int
        if (mode == 1) {
            selectedCount = if (model.isCountSeparately()) {
                model.primaryBaseCount() + model.primarySelected().value!!.size
            } else {
                model.totalBaseCount() + model.primarySelected().value!!.size + model.secondarySelected().value!!.size
            }
        } else {
            selectedCount = if (model.isCountSeparately()) {
                model.secondaryBaseCount() + model.secondarySelected().value!!.size
            } else {
                model.totalBaseCount() + model.primarySelected().value!!.size + model.secondarySelected().value!!.size
            }
        }
        return selectedCount
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val itemData = items[position] ?: return
        // Cover source: with no uri, or when file paths are forced, an existing thumb is loaded,
        // else the path, else the default drawable; otherwise the content uri is loaded.
        if (itemData.uri == null || MediaSaver.useFilePath()) {
            if (StringUtils.isEmpty(itemData.thumb) || !FileUtil.isFileExist(itemData.thumb)) {
                if (!StringUtils.isEmpty(itemData.path)) {
                    Axis.getService(IImageService::class.java)?.apply {
                        this.universalLoadUrl(itemData.path, holder.coverView(), R.drawable.bg_default_video, false, false, DiskCacheConfig(false,  DiskCacheStrategy.RESOURCE), false, -1)
                    }
                } else {
                    holder.coverView().setImageResource(R.drawable.bg_default_video)
                }
            } else {
                Axis.getService(IImageService::class.java)?.apply {
                    this.universalLoadUrl(itemData.thumb, holder.coverView(), R.drawable.bg_default_video, false, false, DiskCacheConfig(false,  DiskCacheStrategy.RESOURCE), false, -1)
                }
            }
        } else {
            Axis.getService(IImageService::class.java)?.apply {
                this.universalLoadUrl(itemData.uri, holder.coverView(), R.drawable.bg_default_video, false, false, DiskCacheConfig(false,  DiskCacheStrategy.RESOURCE), false, -1)
            }
        }

        // 媒体文件状态
        val isSelect = itemListener.isSelected(itemData.path)
        // 选中
        if (isSelect) {
            // Selected rows always show the check mark and an unmasked cover, whatever the limit.
            holder.selectView().visibility = View.VISIBLE
            holder.selectView().setImageResource(R.drawable.bg_item_video_select)
            holder.coverView().colorFilter = null
            val index = itemListener.getSelectedIndex(itemData.path)
            // 序号为0时不显示顺序
            if (index != 0) {
                holder.indexView().setTypeface(typeface)
                holder.indexView().visibility = View.VISIBLE
                holder.indexView().setText(index.toString())
            } else {
                holder.indexView().visibility = View.GONE
            }
        } else {
            holder.indexView().visibility = View.GONE
            holder.selectView().setImageResource(R.drawable.bg_item_video_unselect)
            // An unselected row is masked and loses its selector once the count reaches the limit,
            // e.g. 9 of 9 picked; below that the mask is cleared, which matters because holders
            // are reused.
            if (getSelectedCount() >= selectLimit) {
                holder.coverView().setColorFilter(fragment.resources.getColor(R.color.video_selected_mask_color))
                holder.selectView().visibility = View.INVISIBLE
            } else {
                holder.coverView().colorFilter = null
                holder.selectView().visibility = View.VISIBLE
            }
        }
        // time is divided by 1000 and rounded before formatting, e.g. 2600 becomes 3.
        holder.durationView().text = TimeFormatUtils.formatDuration(Math.round(itemData.time / 1000.0.toFloat()))
        holder.durationView().visibility = if (itemListener.isShowDuration()) View.VISIBLE else View.INVISIBLE
        // isSelect and position are captured at bind time: a selected row reports onItemSelected
        // with no iterator, an unselected one asks to play from its time, and a file no longer on
        // disk triggers onFileMissing and removal.
        holder.coverView().setOnClickListener {
            MLog.info(TAG, " OnClick path=" + itemData.path)
            // 需要区分文件是否存在
            if (BasicFileUtils.isFileExisted(itemData.path)) {
                if (isSelect) {
                    itemListener.onItemSelected(itemData, position, null)
                } else {
                    itemListener.onItemPlay(itemData, itemData.time, position)
                }
            } else {
                itemListener.onFileMissing()
                removeItem(position)
            }
        }

    }

    override fun onBindViewHolder(
        holder: VideoViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full bind; any payload skips cover and duration loading
        // and redoes only selection state and the click handler.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val itemData = items[position]
            // 媒体文件状态
            val isSelect = itemListener.isSelected(itemData.path)
            // 选中
            if (isSelect) {
                holder.selectView().visibility = View.VISIBLE
                holder.selectView().setImageResource(R.drawable.bg_item_video_select)
                holder.coverView().colorFilter = null
                val index = itemListener.getSelectedIndex(itemData.path)
                // 序号为0时不显示顺序
                if (index != 0) {
                    holder.indexView().setTypeface(typeface)
                    holder.indexView().visibility = View.VISIBLE
                    holder.indexView().setText(index.toString())
                }
            } else {
                holder.indexView().visibility = View.GONE
                holder.selectView().setImageResource(R.drawable.bg_item_video_unselect)
                if (getSelectedCount() >= selectLimit) {
                    holder.coverView().setColorFilter(fragment.resources.getColor(R.color.video_selected_mask_color))
                    holder.selectView().visibility = View.INVISIBLE
                } else {
                    holder.coverView().colorFilter = null
                    holder.selectView().visibility = View.VISIBLE
                }
            }
            holder.coverView().setOnClickListener {
                MLog.info(TAG, " OnClick path=" + itemData.path)
                // 需要区分文件是否存在
                if (BasicFileUtils.isFileExisted(itemData.path)) {
                    if (isSelect) {
                        itemListener.onItemSelected(itemData, position, null)
                    } else {
                        itemListener.onItemPlay(itemData, itemData.time, position)
                    }
                } else {
                    // Unlike the full bind, a selected row whose file is gone is first reported
                    // through onItemSelected, then removed.
                    if (isSelect) {
                        itemListener.onItemSelected(itemData, position, null)
                    }
                    itemListener.onFileMissing()
                    removeItem(position)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = inflater.inflate(R.layout.fragment_video_grid_item, parent, false)
        return VideoViewHolder(view)
    }

    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
        // The full refresh after the removal notice rebinds every row, so each click handler
        // captures its new position instead of the shifted one.
        notifyDataSetChanged()
    }

    /**
     * Swaps in newDatas and rebinds all rows, including when newDatas is empty.
     */
    fun replaceItems(newDatas: List<LocalMediaInfo>) {
        items.clear()
        items.addAll(newDatas)
        notifyDataSetChanged()
    }

    /**
     * Ids equal positions, so an item's id changes whenever rows before it are removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object {
        private const val TAG = "PhotoLocalFragment"
    }
}
