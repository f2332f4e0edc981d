/*
 * Feeds the category detail pager: each IVideoData in the diffed list becomes a
 * TmpBgCategoryDetailFragment. Items are matched by id() both for DiffUtil and for ViewPager2's
 * stable item ids, so fragments follow their video when the list changes. After each diff, the
 * adapter forwards the list-change event to one registered listener, which the activity uses to
 * end its load-more state. The list accessors all read the base class's currentList.
 */
package com.dralavo.templatemaker.bgcategory.detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import com.dralavo.templatemaker.bean.IVideoData

/**
 * Simple view pager adapter
 */
class TmpBgCategoryDetailPagerAdapter(
    fragmentActivity: FragmentActivity
) : BaseFragmentStateAdapter<IVideoData>(fragmentActivity) {


    /** 视频分类 */
    var category: String? = null

    /**
     * 接收 currentListChanged 事件的监听器，以便在数据更新时实现一些定制化的操作
     */
    interface CurrentListListener {
        fun onCurrentListChanged(
            previousList: List<IVideoData>,
            currentList: List<IVideoData>
        )
    }

    private var listener: CurrentListListener? = null

    fun setListener(l: CurrentListListener) {
        listener = l
    }

    private val videoList = arrayListOf<IVideoData>()

    /**
     * Both checks compare only id(), so an item whose other fields change but whose id stays the
     * same is not rebound.
     */
    private val itemCallBack: DiffUtil.ItemCallback<IVideoData> = object : DiffUtil.ItemCallback<IVideoData>() {

        override fun areContentsTheSame(oldItem: IVideoData, newItem: IVideoData): Boolean {
            return areItemsTheSame(oldItem, newItem)
        }

        override fun areItemsTheSame(oldItem: IVideoData, newItem: IVideoData): Boolean {
            return oldItem.id() == newItem.id()
        }
    }

    init {
        setItemCallback(itemCallBack)
    }

    override fun onCurrentListChanged(
        previousList: List<IVideoData>,
        currentList: List<IVideoData>
    ) {
        // Only one listener is held; a second setListener call replaces the first.
        listener?.onCurrentListChanged(previousList, currentList)
    }

    override fun createFragment(position: Int): Fragment {
        // A null category is passed to the fragment as an empty string.
        return TmpBgCategoryDetailFragment.newInstance(category ?: "", getVideoList()[position])
    }

    override fun getItemId(position: Int): Long {
        // The video id serves as the stable item id, falling back to 0 for an out-of-range
        // position.
        return getItemAt(position)?.id() ?: 0L
    }

    override fun containsItem(itemId: Long): Boolean {
        // Together with getItemId, this lets the pager tell which existing fragments still match
        // an item in the list.
        return containsId(itemId)
    }


    /**
     * 列表中是否包含指定id的数据
     */
    fun containsId(itemId: Long): Boolean {
        // Linear scan over the current list, stopping at the first item whose id matches.
        getVideoList().forEach {
            if (it.id() == itemId) {
                return true
            }
        }
        return false
    }

    override fun getItemCount(): Int {
        return getVideoList().size
    }

    /**
     * 获取指定位置的数据
     */
    fun getItemAt(position: Int): IVideoData? {
        // Returns null rather than throwing for negative or too-large positions.
        return if (position in 0 until getVideoList().size) getVideoList()[position] else null
    }

    /**
     * 获取当前数据列表
     */
    fun getVideoList(): ArrayList<IVideoData> {
        // Gives an empty new list when currentList is not an ArrayList, so callers see zero items
        // instead of a cast failure.
        return currentList as? ArrayList<IVideoData> ?: arrayListOf()
    }
}
